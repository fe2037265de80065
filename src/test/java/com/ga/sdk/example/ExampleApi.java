package com.ga.sdk.example;

import android.content.Context;

import com.ga.sdk.api.AbstractBaseApi;

import java.util.Collections;
import java.util.Map;

/** An app's API: the base address is handed in from a setting, the token comes from the app's preferences. */
public class ExampleApi extends AbstractBaseApi {

    private final String baseUrl;

    public ExampleApi(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    protected Map<String, String> getHeader() {
        return Collections.singletonMap("Authorization", "Bearer " + accessToken);
    }

    @Override
    protected String getAccessToken(Context context) {
        return context.getSharedPreferences("example", Context.MODE_PRIVATE).getString("token", "");
    }

    @Override
    protected String toUrl(String path) {
        return baseUrl + path;
    }

    public String getItem(String name) throws Exception {
        return doGet("items", Collections.singletonMap("name", name));
    }
}
