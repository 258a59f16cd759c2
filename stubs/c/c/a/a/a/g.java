// Stand-in for the in-app billing helper library's transaction details (see c_2.java).
package c.c.a.a.a;

public class g {
    public final e purchaseInfo;

    public g(e purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
