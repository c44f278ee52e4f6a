/*
 * Shows one conversation with a single receiver. On create, ServiceClass.Emitters.getMessages
 * loads the history, and a ChatsAdapter is built from the answer. Each sent text or emoji goes out
 * through Emitters.sendMessage, and the message in the acknowledgement is appended to the list.
 * While started, the activity is registered on the EventBus, so incoming JSONObject messages and
 * EmojiMessageEvent taps reach it on the main thread. The static current field lets the static
 * startDropping call reach the started instance, which animates falling emoji images; the static
 * displayPic and isExpanded outlive any one instance, so onCreate resets them.
 */
package com.app.tindo.Activity;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tindo.Adapters.ChatsAdapter;
import com.app.tindo.Fragment.EmojiFragment;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.SharedPreference;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.app.tindo.Services.EmojiMessageEvent;
import com.app.tindo.Services.ServiceClass;
import com.app.tindo.SwipeLayout.AnimUtils;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.socket.client.Ack;

import java.util.Random;

/**
 * One conversation: extras "receiverId", "type" and optionally "values" (JSON with displayPic and
 * userName). Messages come and go over ServiceClass's connection.
 */
public class ChatActivity extends AppCompatActivity {
    /** The other user's picture, shown by ChatsAdapter beside their messages. */
    public static String displayPic = "";
    /** Whether the emoji panel is open; emoji taps only count while it is. */
    public static boolean isExpanded = false;
    /**
     * Set in onStart and cleared in onStop only while it still points to this instance, so an
     * older chat stopping after a newer one has started does not drop the newer one.
     */
    private static ChatActivity current;
    /**
     * Drawables indexed by emoji pager position. The array length also sets the pager's page
     * count, so pages 0 to 3 map to these four entries, and startDropping parses the page's
     * position string back into an index here.
     */
    private static final int[] EMOJIS = {R.drawable.heart_emoji_trans, R.drawable.emoji_laugh, R.drawable.wow_emoji, R.drawable.angry_emoji};

    /**
     * userNameValue stays "" until a header is shown, and ChatsAdapter receives whatever value it
     * holds when the adapter is built.
     */
    String receiverId, userNameValue = "";
    /**
     * Source of the user type, the sent-message count and the access token used by sendText and
     * increaseSentMsgCount.
     */
    AppSettings appSettings = new AppSettings(this);
    ServiceClass.Emitters emitters;
    ChatsAdapter chatsAdapter;
    RecyclerView chatRv;
    EditText messageText;
    TextView userName;
    CircleImageView userImage;
    ViewPager emojiPager;
    FrameLayout dropLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        receiverId = getIntent().getStringExtra("receiverId");
        // Static fields keep their values from a previous chat, so both are reset: without this
        // the emoji panel flag could start true and the previous chat's picture would stay in
        // displayPic.
        isExpanded = false;
        displayPic = "";
        emitters = new ServiceClass.Emitters(this);
        chatRv = (RecyclerView) findViewById(R.id.chatRv);
        messageText = (EditText) findViewById(R.id.messageText);
        userName = (TextView) findViewById(R.id.userName);
        userImage = (CircleImageView) findViewById(R.id.userImage);
        emojiPager = (ViewPager) findViewById(R.id.emojiPager);
        dropLayout = (FrameLayout) findViewById(R.id.dropLayout);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Stacking from the end fills the list from the bottom, so a short conversation sits next
        // to the input box.
        manager.setStackFromEnd(true);
        chatRv.setLayoutManager(manager);

        // When "values" is present the header is filled here at once; otherwise loadMessages fills
        // it from the server answer.
        String values = getIntent().getStringExtra("values");
        if (values != null) {
            try {
                JSONObject object = new JSONObject(values);
                showHeader(object.optString("displayPic"), object.optString("userName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // One EmojiFragment per EMOJIS entry, each given its position as a string; that same
        // string later comes back through startDropping.
        emojiPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return EmojiFragment.newInstance(String.valueOf(position));
            }

            @Override
            public int getCount() {
                return EMOJIS.length;
            }
        });
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.emojiButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel; the shared flag and the pager's visibility always change
                // together.
                isExpanded = !isExpanded;
                emojiPager.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        loadMessages();
    }

    private void showHeader(String picture, String name) {
        displayPic = picture;
        userNameValue = name;
        userName.setText(name);
        Glide.with(this).load(picture).error(R.drawable.ic_no_image_available).into(userImage);
    }

    private void loadMessages() {
        // The Ack runs on the socket's thread, so all view work inside it is posted with
        // runOnUiThread.
        emitters.getMessages(receiverId, new Ack() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An acknowledgement without a JSONObject as its first argument becomes an
                        // empty object, giving an empty header and an empty list instead of a
                        // failure.
                        JSONObject answer = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
                        if (getIntent().getStringExtra("values") == null) {
                            showHeader(answer.optString("displayPic"), answer.optString("userName"));
                        }
                        JSONArray messages = answer.optJSONArray("messages") == null ? new JSONArray() : answer.optJSONArray("messages");
                        // The adapter is replaced wholesale; one that addMessage created earlier
                        // for an early message is discarded here.
                        chatsAdapter = new ChatsAdapter(messages, ChatActivity.this, userNameValue);
                        chatRv.setAdapter(chatsAdapter);
                    }
                });
            }
        });
    }

    /** Basic users who have used their free messages get the gold upsell instead of sending. */
    private void sendText() {
        // Trimming first means input made only of spaces counts as empty and sends nothing.
        String text = messageText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // With a total free count of 10, a basic user who has sent 10 gets the upsell and nothing
        // is sent; at 9 the message goes out. Other user types are never limited here.
        if (appSettings.getUserType().equalsIgnoreCase("basic")
                && appSettings.getSentMsgCount() >= SharedPreference.getTotalFreeCount(this)) {
            new Utils(this).showGoogleGold(this);
            return;
        }
        // The box is cleared and the count request is made straight after emitting, without
        // waiting for the acknowledgement.
        send(text, "text");
        messageText.setText("");
        increaseSentMsgCount();
    }

    private void send(String content, String contentType) {
        // The message is added to the list only from the acknowledgement, so a message that is
        // never acknowledged never appears.
        emitters.sendMessage(receiverId, content, contentType, new Ack() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 0 && args[0] instanceof JSONObject) {
                            addMessage((JSONObject) args[0]);
                        }
                    }
                });
            }
        });
    }

    private void addMessage(JSONObject message) {
        // A message can arrive before the history does; an empty adapter is created so it is not
        // lost from view until loadMessages replaces the adapter.
        if (chatsAdapter == null) {
            chatsAdapter = new ChatsAdapter(new JSONArray(), this, userNameValue);
            chatRv.setAdapter(chatsAdapter);
        }
        chatsAdapter.addMessage(message);
        // The list has at least the one message just added, so the index is never below 0.
        chatRv.scrollToPosition(chatsAdapter.getItemCount() - 1);
    }

    private void increaseSentMsgCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", appSettings.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiCall.PostMethodNoProgress(this, UrlHelper.CHAT_MSG_COUNT, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Uses the server's count when the answer has one, otherwise the local count plus
                // one, e.g. 4 becomes 5.
                appSettings.setSentMsgCount(result.optInt("sentMsgCount", appSettings.getSentMsgCount() + 1));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmojiMessage(EmojiMessageEvent event) {
        // The emoji type is sent as both the content and the content type.
        send(event.getType(), event.getType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(JSONObject message) {
        // Only messages whose senderID matches this chat's receiver are shown; messages from
        // anyone else are ignored here.
        if (message.optString("senderID").equals(receiverId)) {
            addMessage(message);
        }
    }

    /** Drops a few copies of the emoji at this pager position down the screen. */
    public static void startDropping(String position) {
        // Does nothing when no chat activity is started.
        if (current != null) {
            current.drop(EMOJIS[Integer.parseInt(position)]);
        }
    }

    private void drop(int emoji) {
        Random random = new Random();
        // 48 dp converted to pixels, e.g. 96 px at density 2.0.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 5; i++) {
            final ImageView image = new ImageView(this);
            image.setImageResource(emoji);
            dropLayout.addView(image, new FrameLayout.LayoutParams(size, size));
            // x is random in [0, width - size). Math.max keeps the bound positive, as nextInt
            // requires; a layout not yet measured (width 0) gives bound 1 and x = 0.
            image.setX(random.nextInt(Math.max(1, dropLayout.getWidth() - size)));
            // Each image starts just above the layout and slides to just below it. The five start
            // delays are 0, 150, 300, 450 and 600 ms, and each fall lasts 1500 ms.
            image.setY(-size);
            image.animate().translationY(dropLayout.getHeight() + size).setStartDelay(i * 150L).setDuration(1500)
                    .setListener(new AnimUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Each image removes itself when it lands, so repeated drops do not
                            // leave views piling up in dropLayout.
                            dropLayout.removeView(image);
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        current = this;
        // Registration follows started/stopped, so events are delivered only while this chat is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        if (current == this) {
            current = null;
        }
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
