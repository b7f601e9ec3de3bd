/*
 * Checks the support chat screen end to end against the backend: an agent reply is seeded, the
 * chat is opened for the logged-in user, a message is typed and sent, and the test waits on the
 * main looper until each answer has been rendered before it inspects the list rows and the stored
 * chats.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.support.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import testsupport.BackendTest;

/** Support chat (business dashboard menu R.id.support): list the chat, send a message. */
public class SupportChatTest extends BackendTest {

    @Test
    public void sentMessageIsListedAfterTheAgentsAnswer() throws Exception {
        login();
        Backend.replyToUser(USER, "How can we help?");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportActivity.class)
                .putExtra("username", USER).putExtra("role", "platinum");
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.supportListView);
        // The seeded agent reply is the only entry, so one row means the first load has answered;
        // sending earlier would race that load.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        EditText chatText = activity.findViewById(R.id.chatText);
        chatText.setText("My upload hangs");
        activity.findViewById(R.id.sendChat).performClick();
        // A second row only appears once the send round trip and the reload have both answered.
        idleUntil(() -> list.getAdapter().getCount() == 2);

        // Sending clears the input box.
        assertEquals("", chatText.getText().toString());
        // the agent's answer is highlighted at the end; the user's own row, even in a recycled view, is not
        View answerRow = list.getAdapter().getView(0, null, list);
        TextView answer = answerRow.findViewById(R.id.supportTextView);
        // The message text sits after the row's first line, hence index 1 of the newline split.
        assertEquals("How can we help?", answer.getText().toString().split("\n")[1]);
        assertEquals(Gravity.END, answer.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // Passing the answer's row as the convertView checks that a reused view is reset to start
        // gravity and has no background.
        TextView mine = list.getAdapter().getView(1, answerRow, list).findViewById(R.id.supportTextView);
        assertEquals("My upload hangs", mine.getText().toString().split("\n")[1]);
        assertEquals(Gravity.START, mine.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertNull(mine.getBackground());
        // The backend now holds both the seeded reply and the sent message.
        assertEquals(2, Backend.user(USER).supportChats.size());
    }
}
