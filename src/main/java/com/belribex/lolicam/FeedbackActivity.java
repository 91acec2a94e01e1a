/*
 * Shows a feedback form and posts its text to the server. When the button is tapped, blank text
 * only shows a toast. Other text disables the button, is wrapped in a FeedbackInfo and sent as a
 * signed parameter map. The response re-enables the button unless the server answers with code
 * "0", in which case the screen closes. initViews must run before setupClickListeners, because the
 * listener reads the view fields that initViews assigns.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.ErrorResult;
import com.belribex.lolicam.entity.FeedbackInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    /**
     * Points at the live activity from onCreate until onDestroy clears it, and is null at other
     * times.
     */
    public static FeedbackActivity instance;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
        // Must come right after startActivity so the custom enter and exit animations replace the
        // default transition.
        activity.overridePendingTransition(R.anim.a5, R.anim.a6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        instance = this;
        // Assigns contentInput, titleView and submitButton, which setupClickListeners and
        // applyLocale dereference, so swapping these two calls would throw a NullPointerException.
        initViews();
        setupClickListeners();
    }

    @Override
    protected final void initViews() {
        setStatusBarStyle(true, 2);
        findViewById(R.id.i2).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });

        contentInput = (EditText) findViewById(R.id.cn);

        // The corner radius comes from an integer resource and is treated as dp, giving the input
        // a rounded outline with a thin 0.2 dp stroke.
        DrawableBuilders.shape()
                .cornerRadiusFromDp(this, getResources().getInteger(R.integer.y))
                .strokeDp(this, 0.2f, getResources().getColor(R.color.cu))
                .applyTo(contentInput);

        titleView = (TextView) findViewById(R.id.mu);

        submitButton = (TextView) findViewById(R.id.m_);

        DrawableBuilders.shape()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, getResources().getColor(R.color.b8), getResources().getColor(R.color.b7))
                .cornerRadiusFromDp(this, dimenPx(this, R.dimen.cw))
                .strokeDp(this, dimenPx(this, R.dimen.cx), getResources().getColor(R.color.cy))
                .applyTo(submitButton);
    }

    @Override
    protected final void setupClickListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Concatenating with an empty string turns the Editable into a plain String.
                String content = "" + contentInput.getText();

                // Whitespace-only text counts as empty, so "   " gets the toast and nothing is
                // sent.
                if (content.trim().length() == 0) {
                    Toast.makeText(FeedbackActivity.this,
                            getResources().getString(R.string.c8),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (!LoliCamApplication.checkAvailable()) {
                        // 不可用时仅提示, 不中断提交
                        Toast.makeText(FeedbackActivity.this,
                                getResources().getString(R.string.db),
                                Toast.LENGTH_SHORT).show();
                    }

                    // Disabling before the request blocks a second submission while one is
                    // pending, and every path that does not close the screen turns the button back
                    // on.
                    FeedbackActivity.this.submitButton.setEnabled(false);
                    submit(content);
                }
            }
        });
    }

    public final void submit(String content) {
        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.setContent(content);
        send(feedbackInfo);
    }

    private void send(FeedbackInfo feedbackInfo) {
        ApiClient.postRequest(ApiClient.baseUrl + "cameraSeries/feedback.php",
                buildParams(feedbackInfo),
                new HttpCallback() {
                    @Override
                    public final void onSuccess(Object info) {
                        // The response body is cast to String and parsed, so a non-String payload
                        // would throw a ClassCastException here.
                        ErrorResult result = ResultParser.parseErrorResult((String) info);
                        // The button is re-enabled for a null result, a null code or any code
                        // other than "0", because only code "0" leaves the screen.
                        if (null == result || null == result.getCode() || !result.getCode().equals("0")) {
                            FeedbackActivity.this.submitButton.setEnabled(true);
                        }
                        if (null != result) {
                            if (null == result.getCode()) {
                                return;
                            }
                            if (result.getCode().equals("0")) {
                                String msg = result.getMsg();
                                // A null or empty message skips the toast, but the screen still
                                // closes.
                                if (null == msg || msg.equals("")) {
                                } else {
                                    showToast(msg);
                                }
                                FeedbackActivity.this.onBackPressed();
                            }
                        }
                    }

                    @Override
                    public final void onFailure(Exception exception) {
                        // 忽略异常错误, 仅恢复提交按钮
                        FeedbackActivity.this.submitButton.setEnabled(true);
                    }
                });
    }

    private void showToast(String message) {
        // Any exception from building or showing the toast is swallowed, so the success path still
        // reaches onBackPressed.
        try {
            Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Ignored.
        }
    }

    /**
     * The timestamp is taken once and used for both the "ts" entry and signParams, so the signed
     * value matches the one sent. Signing runs after the common parameters are added and before
     * addDeviceParams adds its entries.
     */
    private static Map<String, String> buildParams(FeedbackInfo feedbackInfo) {
        String ts = TimeUtils.currentTimeSeconds();
        String content = ContentEncoder.encode(feedbackInfo.getContent());

        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("content", content);
        params.put("deviceInfo", LoliCamApplication.getDeviceInfo().describe());
        ProStatusChecker.putCommonParams(LoliCamApplication.instance, params);

        ApiClient.signParams(params, ts);
        ApiClient.addDeviceParams(params);
        return params;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FeedbackActivity.instance = null;
    }

    @Override
    public final void applyLocale(Locale locale) {
        super.applyLocale(locale);
        titleView.setText(getResources().getString(R.string.f6));
        contentInput.setHint(getResources().getString(R.string.c_));
        submitButton.setText(getResources().getString(R.string.c9));
    }

    /**
     * These fields are assigned in initViews and are null before it runs.
     */
    private EditText contentInput;
    private TextView titleView;
    private TextView submitButton;
}
