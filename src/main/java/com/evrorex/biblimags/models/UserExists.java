package com.evrorex.biblimags.models;

public class UserExists {

}
