package app.subscription.ui2;

public class SubscriptionItem {

    public String title;
    public String detail;
    public Boolean highlighted;

}
