/*
 * Walks the forum screens and cross-checks each step with direct server calls. The helpers at the
 * end find rows by title. adapterOf unwraps the HeaderViewListAdapter that the pull-to-refresh
 * lists wrap around the screen's adapter. indexOf inflates each row to compare its title view.
 * rowOf and item read a row's view or its Forum data by that unwrapped index. Clicks on the
 * ListView itself therefore add 1 to such an index for the header. Counts and flags such as likes
 * come from invitation.detail through detail.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.clickInDialog;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.newPhone;
import static com.ixsario.zhidian.TestSupport.pickFromAlbum;
import static com.ixsario.zhidian.TestSupport.register;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.visibleText;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Forum;
import com.ixsario.zhidian.entity.PostDetailComment;
import com.ixsario.zhidian.widget.NoScrollGridView;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum: list, post with pictures, detail, comment and reply, like, block, my posts, delete. */
@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {

	/**
	 * This is the title of a seeded post, which has the id inv2, and the tests look it up by exact
	 * text.
	 */
	private static final String TRIP = "周末自驾去华蓥山，有同行的吗";

	@Test
	public void aPostIsReadLikedAndCommentedOn() throws Exception {
		awaitServer();
		String me = loginNewMember();
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.ll_usercenter_tieba).performClick();
		Intent toForum = started(center, ForumActivity.class);
		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, toForum).setup().get();
		waitFor(() -> indexOf(forum, R.id.ptrlv_forum, TRIP) >= 0);
		// Likes and comments are read first so that the later checks add 1 to whatever the seed
		// holds.
		JSONObject before = detail(me, "inv2");
		int likes = before.getInt("iDianZanNum");
		int commented = before.getInt("iPinglunNum");

		// the post's row opens its detail
		ListView list = listOf(forum, R.id.ptrlv_forum);
		// The +1 skips the list's header, because indexOf counts within the unwrapped adapter.
		list.performItemClick(null, indexOf(forum, R.id.ptrlv_forum, TRIP) + 1, 0);
		Intent toDetail = started(forum, PostDetailActivity.class);
		assertEquals("inv2", toDetail.getStringExtra("sId"));
		ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class, toDetail).setup();
		PostDetailActivity post = controller.get();
		ListView comments = post.findViewById(R.id.nslv_post_detail_comment);
		// Waits until every existing comment has loaded before checking the page.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == commented);
		assertEquals(TRIP, text(post, R.id.tv_post_detail_title));
		assertEquals("华蓥山自驾客", text(post, R.id.tv_post_detail_name));
		assertEquals("2026-12-08", text(post, R.id.tv_post_detail_time));
		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_post_detail_recommend).getVisibility());
		assertEquals("" + likes, text(post, R.id.tv_post_detail_title_zan));
		assertTrue(visibleText(post).contains("客服回复：目前三辆，欢迎加入"));

		// its pictures open in the pager
		NoScrollGridView pictures = post.findViewById(R.id.nsgv_post_detail_pic);
		assertEquals(2, pictures.getAdapter().getCount());
		// Tapping the second picture opens the pager on it, with its URL second in image_urls and
		// the indicator at 2/2.
		pictures.performItemClick(null, 1, 1);
		Intent toPager = shadowOf(post).getNextStartedActivity();
		ArrayList<String> urls = toPager.getStringArrayListExtra("image_urls");
		assertTrue(urls.get(1), urls.get(1).endsWith("/images/forum2.png"));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, toPager).setup().get();
		assertEquals("2/2", text(pager, R.id.indicator));

		// like
		post.findViewById(R.id.tv_post_detail_zan).performClick();
		// The like raises the shown count by one, turns the button to "取消赞", and sets the server's
		// bIsDianZan to 1.
		waitFor(() -> ("" + (likes + 1)).equals(text(post, R.id.tv_post_detail_title_zan)));
		assertEquals("取消赞", text(post, R.id.tv_post_detail_zan));
		assertEquals(1, detail(me, "inv2").getInt("bIsDianZan"));

		// comment
		post.findViewById(R.id.tv_post_detail_comment).performClick();
		Intent toComment = shadowOf(post).getNextStartedActivity();
		assertEquals("comment", toComment.getStringExtra("style"));
		// The detail is paused while the comment screen runs and resumed afterwards, as when
		// returning to it. The comment list then reloads, which the wait after resume checks.
		controller.pause();
		CommentAndReplyActivity comment = Robolectric.buildActivity(CommentAndReplyActivity.class, toComment).setup().get();
		assertEquals("评论", text(comment, R.id.tv_title_bar_title));
		((EditText) comment.findViewById(R.id.edt_comment_reply_content)).setText("我也去，带上无人机");
		comment.findViewById(R.id.tv_comment_reply_confirm).performClick();
		waitFor(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		controller.resume();
		waitFor(() -> comments.getAdapter().getCount() == commented + 1);
		// The newest comment sits at position 0.
		assertEquals("我也去，带上无人机", ((PostDetailComment) comments.getAdapter().getItem(0)).sContent);
		assertEquals("" + (commented + 1), text(post, R.id.tv_post_detail_title_comment));
		assertEquals(commented + 1, detail(me, "inv2").getInt("iPinglunNum"));
	}

	@Test
	public void aPostWithAPictureWaitsForReviewThenItsPublisherRepliesAndDeletesIt() throws Exception {
		awaitServer();
		String me = loginNewMember();
		// nanoTime modulo 10000 appends up to four digits, so repeated runs against the same
		// server give different titles.
		String title = "求推荐行车记录仪" + System.nanoTime() % 10000;
		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, new Intent()).setup().get();
		forum.findViewById(R.id.tv_forum_bottom_post).performClick();
		Intent toPost = started(forum, PostActivity.class);
		PostActivity post = Robolectric.buildActivity(PostActivity.class, toPost).setup().get();

		// a picture from the album is uploaded
		NoScrollGridView pictures = post.findViewById(R.id.nsgv_post_pic);
		// Tapping the add tile at position 0 starts the album pick, and pickFromAlbum answers it.
		pictures.performItemClick(null, 0, 0);
		pickFromAlbum(post);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The latest dialog is the upload's loading dialog. Once it closes, the grid holds the
		// picture and the add tile, which makes 2 items.
		waitFor(() -> !loading.isShowing());
		assertEquals(2, pictures.getAdapter().getCount());

		// a title the server finds too short keeps the page and its add tile
		((EditText) post.findViewById(R.id.edt_post_title)).setText("  ab");
		((EditText) post.findViewById(R.id.edt_post_content)).setText("预算五百元以内，要夜视清楚的。");
		post.findViewById(R.id.tv_post_public).performClick();
		clickInDialog("确定");
		waitForToast("标题太短");
		assertEquals(2, pictures.getAdapter().getCount());

		((EditText) post.findViewById(R.id.edt_post_title)).setText(title);
		((EditText) post.findViewById(R.id.edt_post_content)).setText("预算五百元以内，要夜视清楚的。");
		post.findViewById(R.id.tv_post_public).performClick();
		clickInDialog("确定");
		// With a valid title, publishing succeeds and the post screen finishes.
		waitFor(post::isFinishing);

		// in my posts it waits for review and does not open
		forum.findViewById(R.id.tv_forum_bottom_my_post).performClick();
		Intent toMine = shadowOf(forum).getNextStartedActivity();
		MyPostActivity mine = Robolectric.buildActivity(MyPostActivity.class, toMine).setup().get();
		waitFor(() -> indexOf(mine, R.id.ptrlv_my_post, title) == 0);
		assertEquals("审核中", text(rowOf(mine, R.id.ptrlv_my_post, 0), R.id.tv_my_post_state));
		// Row 0 is the new post. Clicking list position 1 (header plus 0) only toasts that the
		// post has not passed review.
		listOf(mine, R.id.ptrlv_my_post).performItemClick(null, 1, 0);
		assertEquals("该帖未通过审核", ShadowToast.getTextOfLatestToast());
		// The new post is the first of this member's posts, and its server id is taken from there.
		String postId = call("invitation.mydata", "loginmemberId", me, "param", new JSONObject().put("rows", 20).put("page", 1))
				.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("sId");

		// it passes review after settings.forumReviewSeconds; another member comments
		waitFor(() -> call("invitation.detail", "loginmemberId", me, "sInvitationId", postId).getBoolean("success"));
		// A newly registered member comments, which gives the publisher something to answer.
		String other = register(newPhone());
		call("invitation.pinglun", "loginmemberId", other, "sInvitationId", postId, "sContent", "推荐带停车监控的");
		JSONObject shown = detail(me, postId);
		assertEquals(1, shown.getInt("bIsSelf"));
		String image = shown.getString("sImg");
		assertTrue(image, image.contains("/api/upload/"));
		// The stored picture URL must serve a non-empty body.
		try (InputStream in = new URL(image).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}

		// the publisher sees it passed and answers the comment
		MyPostActivity again = Robolectric.buildActivity(MyPostActivity.class, toMine).setup().get();
		waitFor(() -> indexOf(again, R.id.ptrlv_my_post, title) == 0);
		View row = rowOf(again, R.id.ptrlv_my_post, 0);
		assertEquals("已通过", text(row, R.id.tv_my_post_state));
		assertEquals("1", text(row, R.id.tv_my_post_comment));
		listOf(again, R.id.ptrlv_my_post).performItemClick(null, 1, 0);
		ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class,
				shadowOf(again).getNextStartedActivity()).setup();
		PostDetailActivity detail = controller.get();
		ListView comments = detail.findViewById(R.id.nslv_post_detail_comment);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		// one does not comment on one's own post
		assertFalse(detail.findViewById(R.id.tv_post_detail_comment).isClickable());
		View commentRow = comments.getAdapter().getView(0, null, comments);
		TextView reply = commentRow.findViewById(R.id.tv_item_post_detail_lv_rep);
		// The publisher gets a visible reply link on the other member's comment.
		assertEquals(View.VISIBLE, reply.getVisibility());
		reply.performClick();
		Intent toReply = shadowOf(detail).getNextStartedActivity();
		assertEquals("reply", toReply.getStringExtra("style"));
		controller.pause();
		CommentAndReplyActivity answer = Robolectric.buildActivity(CommentAndReplyActivity.class, toReply).setup().get();
		((EditText) answer.findViewById(R.id.edt_comment_reply_content)).setText("谢谢，已经下单了");
		answer.findViewById(R.id.tv_comment_reply_confirm).performClick();
		waitFor(answer::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		controller.resume();
		// The reply is stored on that comment as sReplayConent and shown with the "客服回复：" prefix.
		waitFor(() -> "谢谢，已经下单了".equals(((PostDetailComment) comments.getAdapter().getItem(0)).sReplayConent));
		assertTrue(visibleText(detail).contains("客服回复：谢谢，已经下单了"));

		// and deletes it
		rowOf(again, R.id.ptrlv_my_post, 0).findViewById(R.id.iv_my_post_delete).performClick();
		clickInDialog("确定");
		// After deletion the empty view shows, the server total is 0, and the other member can no
		// longer open the post.
		waitFor(() -> again.findViewById(R.id.ll_my_post_null).getVisibility() == View.VISIBLE);
		assertEquals(0, call("invitation.mydata", "loginmemberId", me, "param", new JSONObject().put("rows", 20).put("page", 1))
				.getJSONObject("data").getInt("total"));
		assertFalse(call("invitation.detail", "loginmemberId", other, "sInvitationId", postId).getBoolean("success"));
	}

	@Test
	public void reportingMarksThePostBlockingHidesThePublisher() throws Exception {
		awaitServer();
		loginNewMember();
		String cleaning = "广安城区哪家洗车店实惠";
		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, new Intent()).setup().get();
		waitFor(() -> indexOf(forum, R.id.ptrlv_forum, cleaning) >= 0);

		// the platform's own post offers neither block nor report
		View platform = rowOf(forum, R.id.ptrlv_forum, indexOf(forum, R.id.ptrlv_forum, "车友汇发帖须知"));
		assertEquals(View.GONE, platform.findViewById(R.id.tv_forum_report).getVisibility());
		assertEquals(View.GONE, platform.findViewById(R.id.tv_forum_pull_black).getVisibility());

		// report: the row shows it reported
		rowOf(forum, R.id.ptrlv_forum, indexOf(forum, R.id.ptrlv_forum, cleaning)).findViewById(R.id.tv_forum_report).performClick();
		// The report is confirmed through the adapter's Forum item, whose bIsJuBao becomes 1.
		waitFor(() -> item(forum, cleaning) != null && item(forum, cleaning).bIsJuBao == 1);
		assertEquals("已举报", text(rowOf(forum, R.id.ptrlv_forum, indexOf(forum, R.id.ptrlv_forum, cleaning)), R.id.tv_forum_report));

		// block the publisher: his posts leave my list, others' stay
		rowOf(forum, R.id.ptrlv_forum, indexOf(forum, R.id.ptrlv_forum, cleaning)).findViewById(R.id.tv_forum_pull_black).performClick();
		clickInDialog("确定");
		// After the block, every post by that publisher leaves this member's list, while TRIP,
		// posted by someone else, stays.
		waitFor(() -> indexOf(forum, R.id.ptrlv_forum, cleaning) < 0);
		assertTrue(indexOf(forum, R.id.ptrlv_forum, TRIP) >= 0);
		// A newly registered member still gets the post from invitation.data, so the block applies
		// only to the member who made it.
		assertTrue(list(call("invitation.data", "loginmemberId", register(newPhone()), "param",
				new JSONObject().put("rows", 100).put("page", 1))).contains(cleaning));
	}

	/**
	 * Returns the detail object of the post as the given member sees it, including bIsSelf and
	 * bIsDianZan for that member.
	 */
	private static JSONObject detail(String memberId, String postId) throws Exception {
		return call("invitation.detail", "loginmemberId", memberId, "sInvitationId", postId).getJSONObject("data")
				.getJSONObject("detail");
	}

	private static String list(JSONObject reply) throws Exception {
		// Returns the page's posts as JSON text, for plain contains checks on titles.
		return reply.getJSONObject("data").getJSONArray("data").toString();
	}

	private static ListView listOf(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The screen's own adapter, under the pull-to-refresh header. */
	private static Adapter adapterOf(Activity activity, int id) {
		ListAdapter adapter = listOf(activity, id).getAdapter();
		// Unwraps the header wrapper so that positions match the screen's own rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View rowOf(Activity activity, int id, int index) {
		return adapterOf(activity, id).getView(index, null, listOf(activity, id));
	}

	/** Where the post of that title is in the list, or -1. */
	private static int indexOf(Activity activity, int id, String title) {
		Adapter adapter = adapterOf(activity, id);
		// The adapter is null before the first load, which gives -1. Each row is inflated anew to
		// read its title.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listOf(activity, id));
			// The forum list and the member's own posts use different title views, chosen here by
			// the list id.
			TextView t = row.findViewById(id == R.id.ptrlv_forum ? R.id.tv_forum_title : R.id.tv_my_post_title);
			if (title.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static Forum item(Activity activity, String title) {
		int i = indexOf(activity, R.id.ptrlv_forum, title);
		// Returns null when no row has that title, so callers can poll until the item appears.
		return i < 0 ? null : (Forum) adapterOf(activity, R.id.ptrlv_forum).getItem(i);
	}
}
