/*
 * Walks the feedback page from the Mine tab. The row's started intent is built into
 * FeedbackActivity, then submit is pressed first with only a contact and again after content has
 * been entered. ApiServer keeps each posted feedback as a JsonObject, so the test compares that
 * list's size before and after and reads the last entry. toast reads the message from the app's
 * custom toast layout.
 */
package com.renrario.watching.page.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrario.watching.R;
import com.renrario.watching.StandIn;
import com.renrario.watching.page.home.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    private static String toast() {
        // The toast uses a custom view, and its text is in wait_dialog_toast_title.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wait_dialog_toast_title)).getText().toString();
    }

    @Test
    public void feedbackReachesTheServerAndEmptyContentIsRefused() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.TabPageIndicator)).getChildAt(2).performClick();
        StandIn.idleUntil(() -> home.findViewById(R.id.ll_feedback) != null);
        home.findViewById(R.id.ll_feedback).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The count is taken before any submit, because the server's list may already hold
        // entries.
        int sent = server.feedback.size();

        ((EditText) activity.findViewById(R.id.et_feedback_contact)).setText("13800000000");
        activity.findViewById(R.id.btn_submit).performClick();
        StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // Empty content is refused on the device with a tip, and the page stays open.
        assertEquals(activity.getString(R.string.feedback_input_content_tip), toast());
        assertFalse(activity.isFinishing());

        // nanoTime makes the content unique, so the last server entry can be matched to this
        // submit.
        String content = "列表加载有点慢 " + System.nanoTime();
        ((EditText) activity.findViewById(R.id.et_feedback_content)).setText(content);
        activity.findViewById(R.id.btn_submit).performClick();
        // The page finishes once the server has accepted the feedback.
        StandIn.idleUntil(activity::isFinishing);
        JsonObject feedback = server.feedback.get(server.feedback.size() - 1);
        assertEquals(sent + 1, server.feedback.size());
        assertEquals(content, feedback.get("content").getAsString());
        assertEquals("13800000000", feedback.get("mobile").getAsString());
        // The success message replaces the earlier tip in the latest toast.
        assertEquals(activity.getString(R.string.feedback_success), toast());
    }
}
