// Stand-in for the LINE SDK's LineApiClient: answers the token of the last successful LINE login.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {
    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        return new LineApiResponse<>(LineLoginApi.getCurrentAccessToken());
    }
}
