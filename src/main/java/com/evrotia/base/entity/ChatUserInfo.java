/*
 * Models one chat conversation: the other user, an unread count, a sort key and the loaded chat
 * records. PrevPage.next runs a ChatHistoryTask for records before the first loaded one, adds any
 * that are not already present, and then calls refresh to re-sort the list by ascending record id.
 * Equality of conversations, users and records is by id, and the duplicate check during merging
 * relies on this.
 */
package com.evrotia.base.entity;

import com.google.gson.annotations.Expose;
import com.evrotia.base.api.IType;
import com.evrotia.base.app.Callbacker;
import com.evrotia.base.task.ChatHistoryTask;
import com.evrotia.base.task.base.GenericTask;
import com.evrotia.base.task.base.TaskAdapter;
import com.evrotia.base.task.base.TaskParams;
import com.evrotia.base.task.base.TaskResult;
import com.evrotia.base.util.JSONUtils;
import com.evrotia.base.util.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ChatUserInfo implements IType {

    @Expose
    private UserInfo user; // 对话人

    @Expose
    private String sortStr = "";

    @Expose
    private int unreadCount = 0;

    /**
     * After refresh this list is ordered by ascending ChatInfo id, so getFirst returns the
     * smallest id loaded.
     */
    @Expose
    private Group<ChatInfo> chatList = new Group<ChatInfo>(); // 对话记录集合

    public ChatUserInfo() {
    }

    public ChatUserInfo(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getSortStr() {
        return sortStr;
    }

    public void setSortStr(String sortStr) {
        this.sortStr = StringUtils.checkStringNull(sortStr);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Group<ChatInfo> getChatList() {
        return chatList;
    }

    public void setChatList(Group<ChatInfo> chatList) {
        this.chatList = chatList;
    }

    /**
     * The comparison calls user.equals, which compares only the user ids. The chat lists and
     * unread counts are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ChatUserInfo)) {
            return false;
        }
        ChatUserInfo object = (ChatUserInfo) o;
        return this.user.equals(object.user);
    }

    @Override
    public String toJson() {
        return new JSONUtils<ChatUserInfo>().toString(this);
    }

    /**
     * Holds the other party's id, position and display fields. Equality looks only at id.
     */
    public static class UserInfo implements IType {

        @Expose
        private int id = 0; // 用户Id
        @Expose
        private double lng = 0; // 经度
        @Expose
        private double lat = 0; // 纬度
        @Expose
        private String nickName = ""; // 用户昵称
        @Expose
        private String photo = ""; // 头像

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = StringUtils.checkStringNull(nickName);
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = StringUtils.checkStringNull(photo);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof UserInfo)) {
                return false;
            }
            UserInfo object = (UserInfo) o;
            return this.id == object.getId();
        }

        @Override
        public String toJson() {
            return new JSONUtils<UserInfo>().toString(this);
        }

    }

    /**
     * One chat record, identified by id. It also carries its sender id, time, kind, content and
     * status.
     */
    public static class ChatInfo implements IType {

        @Expose
        private int id = 0;
        @Expose
        private int userId = 0;
        /**
         * This defaults to the creation time until setTime replaces it.
         */
        @Expose
        private Date time = Calendar.getInstance().getTime();
        @Expose
        private int type = 0;
        @Expose
        private String content = "";
        /**
         * The default here is -1, while the other int fields default to 0.
         */
        @Expose
        private int status = -1;

        private int privateId = 0;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public Date getTime() {
            return time;
        }

        /**
         * The argument goes through StringUtils.convertDate. A ParseException leaves the previous
         * time in place.
         */
        public void setTime(Object time) throws ParseException {
            this.time = StringUtils.convertDate(time);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = StringUtils.checkStringNull(content);
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPrivateId() {
            return privateId;
        }

        public void setPrivateId(int privateId) {
            this.privateId = privateId;
        }

        /**
         * Only the ids are compared, so a record fetched again with changed content still counts
         * as present in the merge.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof ChatInfo)) {
                return false;
            }
            ChatInfo object = (ChatInfo) o;
            return this.id == object.getId();
        }

        @Override
        public String toJson() {
            return new JSONUtils<ChatInfo>().toString(this);
        }

    }

    /**
     * Each call returns a new PrevPage. It holds no state of its own and reads the list of the
     * enclosing object.
     */
    public PrevPage getPrevPage() {
        return new PrevPage();
    }

    public class PrevPage {

        /**
         * Loads the chat records older than the first loaded one and merges them into the chat list.
         * The callback receives false when nothing more was returned, otherwise this ChatUserInfo.
         */
        public void next(final Callbacker callback) {
            TaskParams params = new TaskParams();

            // The request asks for 10 records for this user, ending at the first loaded record.
            params.put("uid", getUser().getId());
            params.put("sz", 10);
            // For example, if the loaded ids are 15 and 20, end is 15. An empty list sends 0.
            params.put("end", getChatList().size() > 0 ? getChatList().getFirst().getId() : 0);

            // The task receives this conversation object as well as the params.
            ChatHistoryTask mChatHistoryTask = new ChatHistoryTask(ChatUserInfo.this);
            mChatHistoryTask.setListener(new TaskAdapter() {

                // This is left empty, so the task shows no loading indicator.
                @Override
                public void loading(boolean isShow) {
                }

                @Override
                public void onPostExecute(GenericTask task, TaskResult result) {
                    super.onPostExecute(task, result);
                    // If the result is not OK, the callback is never invoked.
                    if (result == TaskResult.OK) {
                        // When the data is null, the code skips the merge but still re-sorts and
                        // calls back with this conversation.
                        if (task.getDataInfo() != null) {
                            Group<ChatInfo> info = (Group<ChatInfo>) task.getDataInfo();
                            if (info.size() > 0) {
                                for (ChatInfo item : info) {
                                    // contains uses ChatInfo.equals, so records whose id is
                                    // already loaded are skipped and each id appears once.
                                    if (!getChatList().contains(item)) {
                                        getChatList().add(item);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.doCallback(false);
                                }
                                return;
                            }
                        }
                        // New records are appended at the tail. Sorting here moves the older,
                        // smaller ids back to the front, so the next request's end value is
                        // correct.
                        refresh();
                        if (callback != null) {
                            callback.doCallback(ChatUserInfo.this);
                        }
                    }
                }
            });
            mChatHistoryTask.execute(params);
        }

    }

    /**
     * The list is sorted in place by ascending id. For ids 20, 7 and 15, compare(20, 7) gives 13,
     * which is positive, so 7 sorts first and the result is 7, 15, 20.
     */
    public void refresh() {
        Collections.sort(getChatList(), new Comparator<ChatInfo>() {

            @Override
            public int compare(ChatInfo lhs, ChatInfo rhs) {
                return lhs.getId() - rhs.getId();
            }
        });
    }

}
