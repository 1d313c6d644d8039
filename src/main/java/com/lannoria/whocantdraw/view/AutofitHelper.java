/*
 * Fits a TextView's text into its width by shrinking the size one pixel at a time from the size
 * the view had when wrapped, never going above it. Listeners on text and layout changes rerun the
 * fit whenever the text or the bounds change, and setMaxLines reruns it with the new limit.
 */
package com.lannoria.whocantdraw.view;

import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size until the text fits its width in the given number of lines
 */
public class AutofitHelper {

	private final TextView textView;
	/**
	 * Captured once in pixels and used as the start of every fit, so text can grow back after it
	 * gets shorter.
	 */
	private final float maxTextSize;
	private int maxLines = 1;

	private AutofitHelper(TextView view) {
		textView = view;
		maxTextSize = view.getTextSize();
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				autofit();
			}
		});
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				autofit();
			}
		});
	}

	public static AutofitHelper create(TextView view) {
		AutofitHelper helper = new AutofitHelper(view);
		helper.autofit();
		return helper;
	}

	public AutofitHelper setMaxLines(int lines) {
		maxLines = lines;
		autofit();
		return this;
	}

	private void autofit() {
		int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		// Before layout the width is 0 or less, so nothing is fitted; the layout listener runs the
		// fit again once the view has a size.
		if (width <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(textView.getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// Trial sizes use a copy of the paint, leaving the view untouched; from 40 px, text that
		// needs 2 lines at 40 and 39 but 1 at 38 ends at 38. The loop stops at 1 px even if there
		// are still too many lines.
		while (size > 1 && new StaticLayout(textView.getText(), paint, width,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getLineCount() > maxLines) {
			size--;
			paint.setTextSize(size);
		}
		// setTextSize requests a new layout, so it is skipped when the size is already right.
		if (size != textView.getTextSize()) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
