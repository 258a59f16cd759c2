// Stand-in for an internal type of the Google Mobile Ads SDK that app.util.StringUtils names; the
// SDK is not served by any registry reached here.
package c.e.b.a.e.a;

public class bu1 {
}
