/*
 * Sets up one like, one Instagram image and the device location on the test server. It then opens
 * the main screen on its chat tab and checks the new matches and the chat rooms, the search
 * filter, and the intents each row and the likes area start.
 */
package com.app.tindo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.tindo.Activity.ChatActivity;
import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Activity.SuperLikesActivity;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The chat page's new matches and chat rooms, the search filter and the ways into a chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    @Test
    public void matchesChatsSearchAndOpen() throws Exception {
        String token = TestHost.signIn("7700900001", "anna1234");
        // Liking this user is what puts them in the new matches list, as the checks below show.
        TestHost.post("swipe", new JSONObject().put("accessToken", token).put("receiverID", "u3").put("swipeType", "like"));
        TestHost.post("insertImage", new JSONObject().put("accessToken", token).put("imageURL", "/images/insta1.png"));
        TestHost.placeDevice(51.5, -0.1);
        // Tab "1" opens the chat tab, so only the second tab's icon is visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabTwoIcon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabOneIcon).getVisibility());
        RecyclerView matches = activity.findViewById(R.id.newMatchesRv);
        RecyclerView chats = activity.findViewById(R.id.chatRoomsRv);
        TestHost.waitFor(() -> matches.getChildCount() == 1 && chats.getChildCount() == 1);
        assertEquals("Carla", ((TextView) matches.getChildAt(0).findViewById(R.id.userName)).getText().toString());
        assertEquals("Ben", ((TextView) chats.getChildAt(0).findViewById(R.id.userName)).getText().toString());
        // The last message in the chat room is the heart emoji the first user sent.
        assertEquals("You sent a \u2764", ((TextView) chats.getChildAt(0).findViewById(R.id.lastMessage)).getText().toString());

        ((EditText) activity.findViewById(R.id.searchText)).setText("car");
        TestHost.waitFor(() -> matches.getAdapter().getItemCount() == 1 && chats.getAdapter().getItemCount() == 0);
        ((EditText) activity.findViewById(R.id.searchText)).setText("");
        // Clearing the search brings the chat room back, and the wait covers the row being laid
        // out again.
        TestHost.waitFor(() -> chats.getAdapter().getItemCount() == 1 && chats.getChildCount() == 1);

        chats.getChildAt(0).performClick();
        // nextScreen returns the intent the activity started last, so every click is checked on
        // its own.
        Intent chat = TestHost.nextScreen(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("receiverId"));
        matches.getChildAt(0).performClick();
        assertEquals("u3", TestHost.nextScreen(activity).getStringExtra("receiverId"));

        activity.findViewById(R.id.likesLayout).performClick();
        assertEquals(SuperLikesActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
    }
}
