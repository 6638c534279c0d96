/*
 * On a successful exchange response, stores the new tokens through saveTokens and returns a plain
 * ApiResult whose result code parse then sets to "0".
 */
package com.galratix.doa.async.parser;

import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.entity.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アクセストークンの有効期限延長（grant_type=exchange_token）のレスポンス解析。
 * 新しいトークンを保存します。
 */
public class ExtendAccessTokenExpirationParser extends ApiDataParser {

    @Override
    protected ApiResult parseSuccess(JSONObject json) throws JSONException {
        saveTokens(json);
        return new ApiResult();
    }
}
