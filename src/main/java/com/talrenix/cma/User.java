package com.talrenix.cma;

/**
 * The signed-in user that URLConnHelper keeps. The server's answer fills check_code or
 * register_code, a login answer the account name too; login adds the password that
 * SystemInfo.setLoginData stores with it.
 */
public class User {
    String username;
    String password;
    String check_code;
    String register_code;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getCheck_code() {
        return check_code;
    }

    public String getRegister_code() {
        return register_code;
    }
}
