/*
 * Exercises the customer-service screens against the test server: the paged issue list, the
 * new-issue form with its checks and picture upload, an issue's reply thread with full-size
 * pictures and new replies, the FAQ and notice board links, the reply and issue adapters on their
 * own, and restoring screens after the activity is recreated. ask creates issues directly through
 * CustomerService, so a test can start with data in place. loaded waits on the number of requests
 * the server has seen for a service plus the refresh spinner, which is how each test knows a list
 * has arrived. Requests recorded by server let tests check what the screens sent.
 */
package com.veldatix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldatix.sdk.adapter.IssuesAdapter;
import com.veldatix.sdk.adapter.ReplyAdapter;
import com.veldatix.sdk.server.SdkServer;
import com.veldatix.sdk.server.ServiceCalls;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerService;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Issues;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Reply;
import com.veldatix.sdk.ygcommonlibs.ui.PhotoView;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CustomerServiceTest extends ServiceTestBase {

    /**
     * An issue the signed-in player sent earlier; returns its id.
     */
    private String ask(String title, int type, File... pictures) throws Exception {
        // The issue belongs to whoever is signed in when ask runs, which is how the first test
        // gives one issue to another account.
        Issues issue = new Issues();
        issue.setTitle(title);
        issue.setContent("About " + title);
        issue.setIssuesType(type);
        List<String> paths = new ArrayList<>();
        for (File picture : pictures) {
            paths.add(picture.getPath());
        }
        issue.setImgList(paths);
        // The call runs synchronously, and getString throws if the response has no id, failing the
        // test at this point.
        return CustomerService.getInstance().newIssues(issue).data.getString("id");
    }

    /**
     * The screen once its list has come from the server for the n-th time.
     */
    private void loaded(android.app.Fragment screen, String service, int n) throws Exception {
        SwipyRefreshLayout refresh = view(screen, "view_refresh");
        // Both checks are needed: the request count shows the n-th load was sent and the stopped
        // spinner shows its answer was shown. n counts every request for the service since the
        // test began, so callers pass 1 for the first load and 2 after a refresh or a return to
        // the screen.
        await(() -> server.requests(service).size() == n && !refresh.isRefreshing());
    }

    private String string(String name) {
        return ResourceUtils.getString(activity, name);
    }

    @Test
    public void issueListShowsThePlayersIssuesAndAPullLoadsTheNextPage() throws Exception {
        signInAs(server.accounts.create("visitor", "udid-2").uid);
        // An issue under another account checks that the list holds only the signed-in player's
        // issues.
        ask("Not mine", 0);
        signInAs(uid);
        String last = null;
        for (int i = 1; i <= 12; i++) {
            // Types cycle through i % 5, and last keeps the id of question 12, the newest.
            last = ask("Question " + i, i % 5);
        }
        CustomerServiceMainFragment.open(activity, null);
        CustomerServiceMainFragment list = screen(CustomerServiceMainFragment.TAG);
        loaded(list, "sdk.user.questionList", 1);
        List<View> rows = rows(list, "rv_issues");
        // The first page holds PAGE_SIZE rows, newest first, so row 0 is question 12 with id last.
        assertEquals(ServiceCalls.PAGE_SIZE, rows.size());
        assertEquals("Question 12", text(rows.get(0), "tv_title"));
        // 12 % 5 is 2, and type 2 is shown as "Game problem", as the reply form also shows later.
        assertEquals("Game problem", text(rows.get(0), "tv_issues_type"));
        assertEquals(string("com_veldatix_sdk_issues_status_solving"), text(rows.get(0), "tv_issues_process"));
        assertEquals("No. " + last, text(rows.get(0), "tv_order_id"));

        // onRefresh with BOTTOM acts as the pull at the end of the list, which asks for the next
        // page.
        list.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        loaded(list, "sdk.user.questionList", 2);
        rows = rows(list, "rv_issues");
        // After the second page all 12 questions are listed, the oldest last.
        assertEquals(12, rows.size());
        assertEquals("Question 1", text(rows.get(11), "tv_title"));
        // Past the last page the list stays as it is.
        list.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        loaded(list, "sdk.user.questionList", 3);
        assertEquals(12, count(list, "rv_issues"));
        // The third request still asks for page 3, and the list keeps its 12 rows.
        assertEquals("3", server.requests("sdk.user.questionList").get(2).data.getString("page"));
    }

    @Test
    public void aNewIssueWithPicturesIsSentAndListedAndEmptyFieldsAreRefused() throws Exception {
        CustomerServiceMainFragment.open(activity, null);
        CustomerServiceMainFragment list = screen(CustomerServiceMainFragment.TAG);
        loaded(list, "sdk.user.questionList", 1);
        // With no issues the list shows a single hint row instead.
        assertEquals(string("com_veldatix_sdk_cs_no_issues"), text(rows(list, "rv_issues").get(0), "tv_hint_empty"));
        click(list, "btn_new_issues");
        NewIssuesFragment form = screen(NewIssuesFragment.TAG);

        // Each empty required field is refused with its own toast before anything is sent, the
        // title checked before the content.
        click(form, "btn_confirm");
        assertEquals(string("com_veldatix_sdk_toast_title_null"), ShadowToast.getTextOfLatestToast());
        // The field drops the trailing surrogate pair, so its text ends at the space; the spaces
        // stay in the field but are trimmed from the listed title.
        type(form, "et_title", " Payment not received \uD83D\uDE00");
        assertEquals(" Payment not received ", text(form, "et_title"));
        click(form, "btn_confirm");
        assertEquals(string("com_veldatix_sdk_toast_content_null"), ShadowToast.getTextOfLatestToast());
        type(form, "et_content_issues", "I paid but got nothing.");
        ((Spinner) view(form, "spinner_type")).setSelection(1);
        // Row 0 of the image list opens the picker; after two pictures are picked the list has
        // three rows, row 0 plus one per picture.
        rows(form, "rv_issues_image").get(0).performClick();
        pick(picture("a.png", "first"), picture("b.png", "second"));
        assertEquals(3, count(form, "rv_issues_image"));
        click(form, "btn_confirm");

        // Submitting brings back the list screen, which loads again, hence the second questionList
        // request awaited below.
        CustomerServiceMainFragment after = screen(CustomerServiceMainFragment.TAG, list);
        assertEquals(string("com_veldatix_sdk_toast_submit_success"), ShadowToast.getTextOfLatestToast());
        SdkServer.Request sent = server.requests("sdk.user.createQuestion").get(0);
        assertEquals(uid, sent.data.getString("uid"));
        assertEquals(1, sent.data.getInt("questionType"));
        // Pictures are uploaded as file0 and file1 in the order they were picked.
        assertEquals("first", new String(sent.files.get("file0"), "UTF-8"));
        assertEquals("second", new String(sent.files.get("file1"), "UTF-8"));
        loaded(after, "sdk.user.questionList", 2);
        View row = rows(after, "rv_issues").get(0);
        assertEquals("Payment not received", text(row, "tv_title"));
        assertEquals("Payment", text(row, "tv_issues_type"));
    }

    @Test
    public void aRefusedIssueKeepsTheFormAndShowsTheServersMessage() throws Exception {
        NewIssuesFragment.open(activity, null);
        NewIssuesFragment form = screen(NewIssuesFragment.TAG);
        type(form, "et_title", "Hello");
        type(form, "et_content_issues", "Anyone there?");
        // Signing in as an unknown uid after the form is filled makes the server refuse the issue
        // with its own message.
        signInAs("999999");
        click(form, "btn_confirm");
        await(() -> "no such user".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the form is shown again with the progress bar hidden and the input
        // kept.
        assertTrue(visible(form, "content"));
        assertFalse(visible(form, "progressBar"));
        assertEquals("Hello", text(form, "et_title"));
    }

    @Test
    public void anIssueShowsItsRepliesAndAPictureFullSizeAndANewReplyIsAdded() throws Exception {
        // Type 2 again, so the reply form later shows "Game problem".
        String id = ask("Lost items", 2, picture("shot.png", "screenshot"));
        CustomerServiceMainFragment.open(activity, null);
        CustomerServiceMainFragment list = screen(CustomerServiceMainFragment.TAG);
        loaded(list, "sdk.user.questionList", 1);
        rows(list, "rv_issues").get(0).performClick();
        CustomerServiceReplyFragment thread = screen(CustomerServiceReplyFragment.TAG);
        loaded(thread, "sdk.user.viewQuestion", 1);
        View first = rows(thread, "rv_reply").get(0);
        // The issue's own content comes back as the first message of the thread, with its picture
        // as a thumbnail.
        assertEquals("About Lost items", text(first, "tv_msg"));
        View thumbnail = first.findViewById(ResourceUtils.getWidgetId(activity, "iv_img1"));
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // The picture's address gives back what was uploaded.
        List<Reply> replies = ReflectionHelpers.getField(thread, "replyData");
        try (InputStream in = new URL(replies.get(0).getImgList().get(0)).openStream()) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // stream as one token.
            assertEquals("screenshot", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // Clicking the thumbnail shows the full-size view, and clicking that view hides it again.
        thumbnail.performClick();
        PhotoView big = view(thread, "big_photo_view");
        assertEquals(View.VISIBLE, big.getVisibility());
        big.performClick();
        assertEquals(View.GONE, big.getVisibility());

        click(thread, "btn_new_reply");
        NewReplyFragment form = screen(NewReplyFragment.TAG);
        // The reply form shows the id ask returned and the issue's type name.
        assertEquals(id, text(form, "tv_issues_order_id"));
        assertEquals("Game problem", text(form, "tv_issues_type"));
        // An empty reply is refused with the same content toast as an empty issue.
        click(form, "btn_confirm");
        assertEquals(string("com_veldatix_sdk_toast_content_null"), ShadowToast.getTextOfLatestToast());
        type(form, "et_content_reply", "Still missing.");
        rows(form, "rv_issues_image").get(0).performClick();
        pick(picture("more.png", "more"));
        click(form, "btn_confirm");

        // After sending, the thread loads again with a second viewQuestion request and shows the
        // reply as row 1 with its picture.
        CustomerServiceReplyFragment again = screen(CustomerServiceReplyFragment.TAG, thread);
        loaded(again, "sdk.user.viewQuestion", 2);
        List<View> rows = rows(again, "rv_reply");
        assertEquals(2, rows.size());
        assertEquals("Still missing.", text(rows.get(1), "tv_msg"));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(ResourceUtils.getWidgetId(activity, "iv_img1")).getVisibility());
        assertEquals("more", new String(server.requests("sdk.user.createQuestionReply").get(0).files.get("file0"), "UTF-8"));
    }

    @Test
    public void theFaqAndTheNoticeBoardOpenTheirLinks() throws Exception {
        // The returned entry supplies the link the web page is expected to show.
        JSONObject faq = ServiceCalls.addFaq(server, "How do I bind an email?", "Open the profile and choose Bind email.");
        FAQFragment.open(activity, null);
        FAQFragment faqs = screen(FAQFragment.TAG);
        await(() -> count(faqs, "rv_faq") == 1);
        View row = rows(faqs, "rv_faq").get(0);
        assertEquals("How do I bind an email?", text(row, "tv_title"));
        row.performClick();
        DisplayWebViewFragment page = screen(DisplayWebViewFragment.TAG);
        assertEquals(faq.getString("link"), page.getDisplayLink());
        assertEquals(string("com_veldatix_sdk_title_faq"), page.getTitle());
        page.dismiss();

        List<JSONObject> notices = ServiceCalls.content(server).notices;
        // Type 1 opens its link in the SDK's web page; type 2 with externalApp twitter starts an
        // activity whose URI is built from userId; type 2 with externalLink starts an activity for
        // that link.
        notices.add(new JSONObject().put("type", "1").put("image", "").put("link", server.game.officialSite + "/news/1"));
        notices.add(new JSONObject().put("type", "2").put("image", "").put("externalApp", "twitter")
                .put("userId", "42").put("userName", "veldatix_game"));
        notices.add(new JSONObject().put("type", "2").put("image", "").put("externalLink", "https://example.com/event"));
        NoticeBoardFragment.open(activity, null);
        NoticeBoardFragment board = screen(NoticeBoardFragment.TAG);
        await(() -> count(board, "rv_notice_board") == 3);
        List<View> rows = rows(board, "rv_notice_board");
        // Rows 1 and 2 each start an activity, read back in turn with getNextStartedActivity; row
        // 0 then opens the web page.
        rows.get(1).performClick();
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals("twitter://user?user_id=42", twitter.getDataString());
        rows.get(2).performClick();
        assertEquals("https://example.com/event", shadowOf(activity).getNextStartedActivity().getDataString());
        rows.get(0).performClick();
        page = screen(DisplayWebViewFragment.TAG, page);
        assertEquals(server.game.officialSite + "/news/1", page.getDisplayLink());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedReplyRowLosesTheOrangeOfTheRowBeforeAndNoIssuesShowTheHint() {
        List<Reply> replies = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Reply reply = new Reply();
            reply.setName("Staff");
            reply.setMessage("Reply " + i);
            reply.setTimestamp("0");
            reply.setUserReplied(i == 0);
            // Only reply 1 has a picture, and only reply 0 is marked as the player's own.
            reply.setImgList(i == 1 ? new ArrayList<>(java.util.Collections.singletonList("x.png")) : null);
            replies.add(reply);
        }
        RecyclerView.Adapter adapter = new ReplyAdapter(activity, replies, new PhotoView(activity));
        // View type 2 is passed directly to get a message row, and one holder is bound twice, as
        // RecyclerView does when it reuses a row.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 2);
        View message = row.itemView.findViewById(ResourceUtils.getWidgetId(activity, "rv_message_content"));
        adapter.onBindViewHolder(row, 1);
        // Binding reply 1 sets a background on the message; binding reply 2 into the same holder
        // must clear it, or the old background would stay.
        assertNotNull(message.getBackground());
        adapter.onBindViewHolder(row, 2);
        assertNull(message.getBackground());

        // empty records the view type of the single hint row, which the adapter still reports
        // after setDataArray(null).
        IssuesAdapter issues = new IssuesAdapter(activity, null);
        int empty = issues.getItemViewType(0);
        issues.setDataArray(null);
        assertEquals(1, issues.getItemCount());
        assertEquals(empty, issues.getItemViewType(0));
    }

    @Test
    public void anIssuesScreensAndATreatyComeBackWhenTheActivityIsRecreated() throws Exception {
        Issues issue = new Issues();
        issue.setIssuesId(ask("Lost items", 2));
        issue.setIssuesType(2);
        // A separate controller is built so recreate can destroy and rebuild the activity, as a
        // configuration change does.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        CustomerServiceReplyFragment.open(activity, null, issue);
        NewReplyFragment.open(activity, null, issue);
        TreatyFragment.open(activity, null, TreatyFragment.TREATY_TYPE.PRIVACY_POLICY);
        String policy = text(screen(TreatyFragment.TAG), "tv_treaty");
        loaded(screen(CustomerServiceReplyFragment.TAG), "sdk.user.viewQuestion", 1);

        // The fragments come back from saved state: the thread loads again with a second request,
        // the reply form keeps the issue id and the document keeps its text.
        activity = game.recreate().get();
        loaded(screen(CustomerServiceReplyFragment.TAG), "sdk.user.viewQuestion", 2);
        assertEquals("About Lost items", text(rows(screen(CustomerServiceReplyFragment.TAG), "rv_reply").get(0), "tv_msg"));
        assertEquals(issue.getIssuesId(), text(screen(NewReplyFragment.TAG), "tv_issues_order_id"));
        assertEquals(policy, text(screen(TreatyFragment.TAG), "tv_treaty"));
        // Rules out both texts being empty and so equal with nothing restored.
        assertFalse(policy.isEmpty());
    }
}
