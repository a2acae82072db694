package com.garlemex.sdk.network.request.event;

import com.garlemex.sdk.model.DeezerEntity;
import com.garlemex.sdk.model.PaginatedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response: a list page {"data":[...],"next":url} becomes a {@link PaginatedList},
 * an object with a known "type" its model. Anything else goes to {@link #onUnparsedResult}.
 */
public abstract class JsonRequestListener implements RequestListener {

    @Override
    public final void onComplete(final String response, final Object requestId) {
        Object result;
        try {
            // A response that isn't a JSON object, such as an array, throws here and goes to
            // onUnparsedResult.
            result = parse(new JSONObject(response));
        } catch (JSONException e) {
            result = null;
        }
        if (result == null) {
            onUnparsedResult(response, requestId);
        } else {
            onResult(result, requestId);
        }
    }

    /** @return the list or the model of the object, or null when it is neither. */
    public static Object parse(final JSONObject json) throws JSONException {
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            // With no "data" array, the object is read as a single model, which is null for an
            // unknown type.
            return DeezerEntity.fromJson(json);
        }
        // isNull is true both for a missing key and for a JSON null, so the last page gets a null
        // next.
        String next = json.isNull("next") ? null : json.optString("next", null);
        PaginatedList<DeezerEntity> list = new PaginatedList<DeezerEntity>(next);
        for (int i = 0; i < data.length(); i++) {
            // An item that isn't an object throws JSONException, so the whole response goes
            // unparsed.
            DeezerEntity entity = DeezerEntity.fromJson(data.getJSONObject(i));
            // One unknown item makes the whole page unparsed, not a shorter list.
            if (entity == null) {
                return null;
            }
            list.add(entity);
        }
        return list;
    }

    /** A parsed result: a {@link PaginatedList} or a {@link DeezerEntity}. */
    public abstract void onResult(Object result, Object requestId);

    /** A response that is no list page and no known object. */
    public abstract void onUnparsedResult(String response, Object requestId);
}
