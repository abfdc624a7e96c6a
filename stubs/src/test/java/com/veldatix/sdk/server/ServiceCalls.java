// Part of the SDK server stand-in: the customer-service calls (a player's issues and their
// replies, with images) and the game's notice board and FAQ.
package com.veldatix.sdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceCalls {

    /** issues and replies come back this many to a page */
    public static final int PAGE_SIZE = 10;

    /**
     * What the game's operator put up: FAQ entries (id, title, link) and notices (type, image,
     * link, externalLink, externalApp, userId, userName, createTime).
     */
    public static class Content {
        public final List<JSONObject> faqs = Collections.synchronizedList(new ArrayList<JSONObject>());
        public final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
    }

    private static final Map<SdkServer, Content> contents = Collections.synchronizedMap(new WeakHashMap<SdkServer, Content>());

    public static Content content(SdkServer server) {
        return contents.get(server);
    }

    /**
     * Adds an FAQ entry whose link is a page of the server showing the answer.
     */
    public static JSONObject addFaq(SdkServer server, String title, final String answer) throws Exception {
        List<JSONObject> faqs = content(server).faqs;
        String id = String.valueOf(faqs.size() + 1);
        String path = "/faq/" + id;
        server.page(path, (method, query) -> "<html><body><p>" + answer + "</p></body></html>");
        JSONObject faq = new JSONObject().put("id", id).put("title", title)
                .put("link", "http://127.0.0.1:" + SdkServer.PORT + path);
        faqs.add(faq);
        return faq;
    }

    static void register(final SdkServer server) {
        contents.put(server, new Content());
        // the issues of each player (uid), newest last; each holds its replies under "replies"
        final Map<String, List<JSONObject>> issuesByUid = new ConcurrentHashMap<>();
        final AtomicInteger ids = new AtomicInteger(1000);

        server.on("sdk.user.createQuestion", request -> {
            SdkServer.require(request, "uid", "title", "content");
            Accounts.Account account = player(server, request);
            JSONObject issue = entry(server, String.valueOf(ids.incrementAndGet()), request, account)
                    .put("questionType", request.data.getInt("questionType"))
                    .put("title", request.data.getString("title"))
                    .put("status", "0")
                    .put("replies", new JSONArray());
            List<JSONObject> issues = issuesByUid.get(account.uid);
            if (issues == null) {
                issues = Collections.synchronizedList(new ArrayList<JSONObject>());
                issuesByUid.put(account.uid, issues);
            }
            issues.add(issue);
            return new JSONObject().put("id", issue.getString("id"));
        });
        server.on("sdk.user.questionList", request -> {
            SdkServer.require(request, "uid", "page");
            Accounts.Account account = player(server, request);
            List<JSONObject> newestFirst = new ArrayList<>();
            List<JSONObject> issues = issuesByUid.get(account.uid);
            if (issues != null) {
                for (JSONObject issue : issues) {
                    JSONObject shown = new JSONObject(issue.toString());
                    shown.remove("replies");
                    newestFirst.add(0, shown);
                }
            }
            return page(newestFirst, request);
        });
        server.on("sdk.user.viewQuestion", request -> {
            SdkServer.require(request, "uid", "questionId", "page");
            JSONObject issue = issue(issuesByUid, player(server, request), request);
            // the issue's own text first, then the replies in the order they came
            List<JSONObject> thread = new ArrayList<>();
            JSONObject first = new JSONObject(issue.toString());
            first.remove("replies");
            thread.add(first);
            JSONArray replies = issue.getJSONArray("replies");
            for (int i = 0; i < replies.length(); i++) {
                thread.add(replies.getJSONObject(i));
            }
            return page(thread, request);
        });
        server.on("sdk.user.createQuestionReply", request -> {
            SdkServer.require(request, "uid", "questionId", "content");
            Accounts.Account account = player(server, request);
            JSONObject issue = issue(issuesByUid, account, request);
            JSONObject reply = entry(server, String.valueOf(ids.incrementAndGet()), request, account);
            issue.getJSONArray("replies").put(reply);
            // the player wrote last: the issue waits for customer service again
            issue.put("status", "0");
            return new JSONObject().put("id", reply.getString("id"));
        });
        server.on("sdk.game.noticeList", request -> new JSONArray(content(server).notices));
        server.on("sdk.game.faqList", request -> new JSONArray(content(server).faqs));
    }

    private static Accounts.Account player(SdkServer server, SdkServer.Request request) throws SdkServer.Failure {
        Accounts.Account account = server.accounts.byUid(request.data.optString("uid"));
        if (account == null) {
            throw new SdkServer.Failure("no such user");
        }
        return account;
    }

    private static JSONObject issue(Map<String, List<JSONObject>> issuesByUid, Accounts.Account account,
                                    SdkServer.Request request) throws Exception {
        List<JSONObject> issues = issuesByUid.get(account.uid);
        if (issues != null) {
            synchronized (issues) {
                for (JSONObject issue : issues) {
                    if (issue.getString("id").equals(request.data.getString("questionId"))) {
                        return issue;
                    }
                }
            }
        }
        throw new SdkServer.Failure("no such question");
    }

    /**
     * A message of the player: its text, its time, and the posted images (file0, file1, file2)
     * as the URLs where they are kept.
     */
    private static JSONObject entry(SdkServer server, String id, SdkServer.Request request, Accounts.Account account) throws Exception {
        JSONObject entry = new JSONObject()
                .put("id", id)
                .put("content", request.data.getString("content"))
                .put("createTime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("repalyUserName", account.email.isEmpty() ? account.uid : account.email)
                .put("repalyUserType", 1);
        Map<String, byte[]> files = new TreeMap<>(request.files);
        int slot = 1;
        for (byte[] file : files.values()) {
            if (slot > 3) {
                break;
            }
            entry.put("contentImage" + slot++, server.keepFile(file));
        }
        return entry;
    }

    private static JSONObject page(List<JSONObject> all, SdkServer.Request request) throws Exception {
        int page = Integer.parseInt(request.data.getString("page"));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("count", all.size()).put("list", list);
    }
}
