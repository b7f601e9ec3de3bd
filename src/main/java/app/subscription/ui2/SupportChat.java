/*
 * One support list entry; highlighted must be non-null because SupportChatAdapter unboxes it.
 */
package app.subscription.ui2;

public class SupportChat {

    public String title;
    public String detail;
    public Boolean highlighted;

}
