/*
 * A screen with no content. It parses the "message" extra as a Message, routes to its target when
 * there is one, and then closes.
 */
package com.renrario.watching.push;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.renrario.watching.app.Router;
import com.renrario.watching.utils.JsonUtils;

public class PushTargetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String jsonString = getIntent().getStringExtra("message");
        if (!TextUtils.isEmpty(jsonString)) {
            Message message = JsonUtils.gson.fromJson(jsonString, Message.class);
            if (message != null && message.target != null) {
                // 打开目标
                Router.getInstance().navigate(this, message.target);
            }
        }

        // Reached on every path, including an empty extra or a message without a target.
        finish();
    }
}
