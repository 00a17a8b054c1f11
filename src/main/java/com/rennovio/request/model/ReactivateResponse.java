/*
 * Wraps register responses and returns the first one's token; needs a non-empty list.
 */
package com.rennovio.request.model;

import com.rennovio.request.model.response.RegisterResponse;

import java.util.List;

public class ReactivateResponse {
    private List<RegisterResponse> responses;

    public String getToken() {
        return responses.get(0).getToken();
    }
}
