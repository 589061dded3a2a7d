/*
 * Models a list of posts plus a country string, and the inner Post class holds each post's fields.
 * post starts as an empty ArrayList so it can be iterated at once, while country stays null until
 * set. Every Post field, including counts such as likes, comments and Shares and the width and
 * height, is a String, so arithmetic needs parsing first.
 */
package com.evrorex.biblimags.models;

import java.util.ArrayList;
import java.util.List;

public class PostModels {
    private List<Post> post= new ArrayList<>();
    private String country;

    public PostModels(){}

    public List<Post> getPost() {
        return post;
    }

    public void setPost(List<Post> post) {
        this.post = post;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Post is a non-static inner class, so a plain new Post() needs an enclosing PostModels
     * instance. All of its fields start as null.
     */
    public class Post {
        private String likes;
        private String added;
        /**
         * Unlike the other fields, this name starts with an uppercase letter. Mappers that use
         * field names as keys will look for Shares, not shares.
         */
        private String Shares;
        private String status;
        private String width;
        private String height;
        private String magid;
        private String postid;
        private String usrname;
        private String title;
        private String usrid;
        private String image;
        private String url;
        private String issid;
        private String usrimg;
        private String comments;
        private String posttype;
        /**
         * Backs two accessor pairs, getIsLike/setIsLike and getIsLiked/setIsLiked, so a value
         * written through either pair is seen by both.
         */
        private String isLike;



        public Post(){}
        public String getLikes() {
            return likes;
        }
        public void setLikes(String likes) {
            this.likes = likes;
        }
        public String getAdded() {
            return added;
        }
        public void setAdded(String added) {
            this.added = added;
        }
        public String getShares() {
            return Shares;
        }
        public void setShares(String Shares) {
            this.Shares = Shares;
        }
        public String getStatus() {
            return status;
        }
        public void setStatus(String status) {
            this.status = status;
        }
        public String getWidth() {
            return width;
        }
        public void setWidth(String width) {
            this.width = width;
        }
        public String getHeight() {
            return height;
        }
        public void setHeight(String height) {
            this.height = height;
        }
        public String getMagid() {
            return magid;
        }
        public void setMagid(String magid) {
            this.magid = magid;
        }
        public String getPostid() {
            return postid;
        }
        public void setPostid(String postid) {
            this.postid = postid;
        }
        public String getUsrname() {
            return usrname;
        }
        public void setUsrname(String usrname) {
            this.usrname = usrname;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getUsrid() {
            return usrid;
        }
        public void setUsrid(String usrid) {
            this.usrid = usrid;
        }
        public String getImage() {
            return image;
        }
        public void setImage(String image) {
            this.image = image;
        }
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public String getIssid() {
            return issid;
        }
        public void setIssid(String issid) {
            this.issid = issid;
        }
        public String getUsrimg() {
            return usrimg;
        }
        public void setUsrimg(String usrimg) {
            this.usrimg = usrimg;
        }
        public String getComments() {
            return comments;
        }
        public void setComments(String comments) {
            this.comments = comments;
        }
        public String getPosttype() {
            return posttype;
        }
        public void setPosttype(String posttype) {
            this.posttype = posttype;
        }

        public String getIsLike() {
            return isLike;
        }

        public void setIsLike(String isLike) {
            this.isLike = isLike;
        }

        /**
         * Returns the same isLike field as getIsLike.
         */
        public String getIsLiked() {
            return isLike;
        }

        /**
         * Writes the same isLike field as setIsLike, so a value set here is what getIsLike
         * returns.
         */
        public void setIsLiked(String isLiked) {
            this.isLike = isLiked;
        }
    }
    }
