// Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request (always a success).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
