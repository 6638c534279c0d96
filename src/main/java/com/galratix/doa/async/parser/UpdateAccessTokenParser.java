/*
 * On a successful refresh response, saves the tokens via saveTokens; a missing required field
 * throws JSONException, so parse returns an E800000 error instead.
 */
package com.galratix.doa.async.parser;

import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.entity.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * リフレッシュトークンによるトークン更新（grant_type=refresh_token）のレスポンス解析。
 * 更新されたトークンを保存します。
 */
public class UpdateAccessTokenParser extends ApiDataParser {

    @Override
    protected ApiResult parseSuccess(JSONObject json) throws JSONException {
        saveTokens(json);
        return new ApiResult();
    }
}
