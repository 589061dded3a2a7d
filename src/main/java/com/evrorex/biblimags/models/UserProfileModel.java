/*
 * Holds a user profile's values, its counts and a follow flag included, all as strings with plain
 * accessors and no checks.
 */
package com.evrorex.biblimags.models;

public class UserProfileModel {
    /**
     * Each field starts as an empty string, so getters return "" rather than null until a setter
     * stores a different value, null included.
     */
    private String usrid ="" ;

    private String likes ="" ;

    private String name ="" ;

    private String image ="" ;

    /**
     * Counts such as followercount are kept as text and never parsed here. A caller that turns one
     * into a number must handle the empty-string default, for which Integer.parseInt throws
     * NumberFormatException.
     */
    private String followercount ="" ;

    private String languages ="" ;

    private String stores ="" ;

    private String following ="" ;

    private String posts ="" ;

    /**
     * isfollow is a string too, so no boolean default applies: an unset object reports "" rather
     * than true or false.
     */
    private String isfollow = "" ;

    public String getFollowercount ()
    {
        return followercount;
    }

    public String getFollowing ()
    {
        return following;
    }

    public String getImage ()
    {
        return image;
    }

    public String getIsfollow ()
    {
        return isfollow;
    }

    public String getLanguages ()
    {
        return languages;
    }

    public String getLikes ()
    {
        return likes;
    }

    public String getName ()
    {
        return name;
    }

    public String getPosts ()
    {
        return posts;
    }

    public String getStores ()
    {
        return stores;
    }

    public String getUsrid ()
    {
        return usrid;
    }

    public void setFollowercount (String followercount)
    {
        this.followercount = followercount;
    }

    public void setFollowing (String following)
    {
        this.following = following;
    }

    public void setImage (String image)
    {
        this.image = image;
    }

    public void setIsfollow (String isfollow)
    {
        this.isfollow = isfollow;
    }

    public void setLanguages (String languages)
    {
        this.languages = languages;
    }

    public void setLikes (String likes)
    {
        this.likes = likes;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public void setPosts (String posts)
    {
        this.posts = posts;
    }

    public void setStores (String stores)
    {
        this.stores = stores;
    }

    public void setUsrid (String usrid)
    {
        this.usrid = usrid;
    }
}
