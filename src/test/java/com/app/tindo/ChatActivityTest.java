/*
 * Drives one chat from start to finish against the test server. It loads two history messages,
 * sends a text within the free allowance and receives a live message from a second socket client.
 * It then taps an emoji and finally sends past the free limit. Each step waits on the list's item
 * count, because answers come back on network threads.
 */
package com.app.tindo;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tindo.Activity.ChatActivity;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.SharedPreference;
import com.app.tindo.Services.ServiceClass;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A conversation: history, sending within the free messages, live messages and emojis. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is restarted once for the class, so every test starts from the same stored
        // data.
        TestHost.restart();
    }

    @Test
    public void historySendLiveAndEmoji() throws Exception {
        TestHost.signIn("7700900001", "anna1234");
        // Five free messages, which becomes the limit checked at the end.
        SharedPreference.putInt(RuntimeEnvironment.getApplication(), "freeMsgCount", 5);
        // The service is created first, so its socket is connected and posting live messages
        // before the chat screen opens.
        ServiceController<ServiceClass> service = Robolectric.buildService(ServiceClass.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("receiverId", "u2").putExtra("type", "click");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView messages = activity.findViewById(R.id.chatRv);
        // The stored conversation holds two messages.
        TestHost.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 2);
        assertEquals("Ben", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertTrue(ChatActivity.displayPic.endsWith("/images/ben1.png"));

        ((EditText) activity.findViewById(R.id.messageText)).setText("Hello Ben");
        activity.findViewById(R.id.sendButton).performClick();
        AppSettings appSettings = new AppSettings(activity);
        // A successful send adds the message and raises the sent count from 0 to 1.
        TestHost.waitFor(() -> messages.getAdapter().getItemCount() == 3 && appSettings.getSentMsgCount() == 1);

        // A second client acting as the other user; the message payload carries that user's own
        // token from TestHost.token.
        Socket ben = IO.socket(TestHost.base(), IO.Options.builder().setQuery("accessToken=x").build());
        String benToken = TestHost.token("7700900002", "ben12345");
        ben.connect();
        ben.emit("sendMessage", new JSONObject().put("accessToken", benToken).put("receiverID", "u1")
                .put("content", "Coffee?").put("content_type", "text"));
        // The live message reaches the screen through the service's socket and EventBus as the
        // fourth item.
        TestHost.waitFor(() -> messages.getAdapter().getItemCount() == 4);
        ben.disconnect();

        activity.findViewById(R.id.emojiButton).performClick();
        assertTrue(ChatActivity.isExpanded);
        ViewPager emojis = activity.findViewById(R.id.emojiPager);
        assertEquals(View.VISIBLE, emojis.getVisibility());
        assertEquals(4, emojis.getAdapter().getCount());
        // Waits for the emoji image to load before it is tapped.
        TestHost.waitFor(() -> emojis.findViewById(R.id.emoji) != null
                && ((ImageView) emojis.findViewById(R.id.emoji)).getDrawable() != null);
        View heart = emojis.findViewById(R.id.emoji);
        long time = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart make the tap.
        heart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        heart.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 6, 6, 0));
        // The tap puts five views into the drop layout right away, before the sent emoji reaches
        // the list.
        assertEquals(5, ((FrameLayout) activity.findViewById(R.id.dropLayout)).getChildCount());
        TestHost.waitFor(() -> messages.getAdapter().getItemCount() == 5);

        // With the sent count equal to the five free messages, the next send opens the gold
        // features dialog instead of sending.
        appSettings.setSentMsgCount(5);
        ((EditText) activity.findViewById(R.id.messageText)).setText("One more");
        activity.findViewById(R.id.sendButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.goldFeatures) != null);
        // Destroying the service disconnects and clears the static socket.
        service.destroy();
    }
}
