/*
 * Sends requests through ApiClient and checks what its callback reports. post records each
 * callback step into a list and waits until "finish" arrives. signed builds the common parameters
 * (ts, appId, sign and the device parameters). The tests check four things: a valid sign gets code
 * "0" with data, a ts changed after signing gets code "-1" without data, a status outside 2xx is a
 * failure, and sign is formatted as lower-case hex.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A signed request goes through ApiClient to the backend stand-in and its answer reaches the caller. */
public class ApiClientTest extends RobolectricHost {

    /** The callback's steps in order: "start", the answer or "failure", "finish". */
    private static List<String> post(String path, Map<String, String> params) throws Exception {
        final List<String> steps = new ArrayList<>();
        ApiClient.postRequest(ApiClient.baseUrl + path, params, new HttpCallback() {
            @Override
            public void onStart() {
                steps.add("start");
            }

            @Override
            public void onSuccess(Object data) {
                // The answer text lands at index 1, between "start" and "finish".
                steps.add((String) data);
            }

            @Override
            public void onFailure(Exception e) {
                steps.add("failure");
            }

            @Override
            public void onFinish() {
                steps.add("finish");
            }
        });
        await(() -> steps.contains("finish"));
        return steps;
    }

    /** The common parameters as ConfigFetcher and AdConfigFetcher build them. */
    private static Map<String, String> signed(String ts) {
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        // The sign is computed from the ts passed in, so changing the ts entry afterwards breaks
        // the match. The device parameters are added only after signing.
        ApiClient.signParams(params, ts);
        ApiClient.addDeviceParams(params);
        return params;
    }

    @Test
    public void signedRequestIsAnsweredAndAWrongSignRefused() throws Exception {
        List<String> steps = post("cameraSeries/getConfig.php", signed(TimeUtils.currentTimeSeconds()));
        assertEquals(3, steps.size());
        JSONObject answer = new JSONObject(steps.get(1));
        assertEquals("0", answer.getString("code"));
        assertTrue(answer.getJSONObject("data").getBoolean("appCheck"));

        Map<String, String> tampered = signed("1700000000");
        // The sign still matches the old ts, so the request is refused.
        tampered.put("ts", "1700000001");
        steps = post("cameraSeries/getConfig.php", tampered);
        answer = new JSONObject(steps.get(1));
        assertEquals("-1", answer.getString("code"));
        assertTrue(!answer.has("data"));
    }

    @Test
    public void statusOutsideTwoHundredsIsAFailure() throws Exception {
        // Even on failure, onStart and onFinish both run, in order.
        assertEquals(Arrays.asList("start", "failure", "finish"), post("cameraSeries/none.php", signed("1700000000")));
    }

    @Test
    public void signIsTheLowerHexMd5OfAppIdTsAndSecret() {
        Map<String, String> params = new HashMap<>();
        ApiClient.signParams(params, "1700000000");
        // md5("10001" + "1700000000" + "dreamycam-secret"), R.string.as and R.string.au
        assertEquals("203172772d32e204dbed973194a5b04b", params.get("sign"));
        // leading zero bytes keep their two digits
        assertEquals("0000000018e6137ac2caab16074784a6", SignUtils.sign("jk8ssl"));
    }
}
