package com.ralbelio.jokes.data;

import com.ralbelio.jokes.R;

public class FeedItem {
    private int id, likes, commentsN;
    private String likeStat, jokePic, commentTXT;

    public void setId(int id) {
        this.id = id;
    }

    // The server's field: "1" when this user likes the joke, "0" when not.
    public void setLikeStat(String likeStat) {
        this.likeStat = likeStat;
    }

    // The like button's drawable for that state, as a number.
    public String getLikeStat() {
        return String.valueOf("1".equals(likeStat) ? R.drawable.like_btn_on : R.drawable.like_btn_off);
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setCommentsN(int commentsN) {
        this.commentsN = commentsN;
    }

    public String getJokePic() {
        return jokePic;
    }

    public void setJokePic(String jokePic) {
        this.jokePic = jokePic;
    }

    public void setCommentTXT(String commentTXT) {
        this.commentTXT = commentTXT;
    }
}
