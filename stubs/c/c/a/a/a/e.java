// Stand-in for the in-app billing helper library's purchase info (see c_2.java): the purchase
// data and its signature as the store returned them.
package c.c.a.a.a;

public class e {
    public final String responseData;
    public final String signature;

    public e(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
