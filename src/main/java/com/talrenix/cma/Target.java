package com.talrenix.cma;

/**
 * A parenting goal, as it arrives in the gcm.notification.data JSON of a push message.
 */
public class Target {
    String user_name;
    String user_id;
    String child_id;
    String todo_id;
    String target_name;

    public String getTodo_id() {
        return todo_id;
    }
}
