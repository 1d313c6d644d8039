// Stand-in for the Facebook SDK's SharePhotoContent: the photos of one share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<SharePhoto>(builder.photos);
    }

    @Override
    public String toString() {
        return "SharePhotoContent(" + photos.size() + " photo(s))";
    }

    public static class Builder {

        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        /**
         * Adds a null photo too, unlike the Facebook SDK, which skips null.
         */
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
