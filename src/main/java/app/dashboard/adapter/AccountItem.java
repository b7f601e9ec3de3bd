/*
 * Holds one dashboard account, with its name, provider key and reauth flag, and gives two
 * orderings: by name ignoring case, and by provider key and then by name. Equality depends on
 * accountName alone.
 */
package app.dashboard.adapter;

import java.util.Comparator;

public class AccountItem {
  public static class NameComparator implements Comparator<AccountItem> {

    @Override
    public int compare(AccountItem a1, AccountItem a2) {
      // Both names are lowercased, so "alpha" and "Alpha" compare as equal.
      String accountName1 = a1.accountName.toLowerCase();
      String accountName2 = a2.accountName.toLowerCase();
      return accountName1.compareTo(accountName2);
    }
  }

  public static class ProviderComparator implements Comparator<AccountItem> {

    @Override
    public int compare(AccountItem a1, AccountItem a2) {
      String key1 = a1.provider;
      String key2 = a2.provider;
      // Provider keys are compared exactly. Only when they match does the comparison fall back to
      // the lowercased names: for ("b","box") and ("a","box") it compares "b" with "a" and returns
      // a positive value.
      if(key1.equals(key2)){
        key1 = a1.accountName.toLowerCase();
        key2 = a2.accountName.toLowerCase();
      }
      return key1.compareTo(key2);
    }
  }

  public String accountName;
  public String provider;
  public boolean needsReauth;

  public static final Comparator<AccountItem> providerComparator =
          new ProviderComparator();

  public static final Comparator<AccountItem> nameComparator =
          new NameComparator();

  public AccountItem(){
  }

  public AccountItem(String accountName, String provider){
    this.accountName = accountName;
    this.provider = provider;
  }

  @Override
  public boolean equals(Object o) {

    if (o instanceof AccountItem) {
      AccountItem a = (AccountItem) o;
      return a.accountName.equals(this.accountName);
    }
    return false;
  }
}
