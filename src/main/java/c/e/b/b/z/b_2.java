/*
 * Interface with one method, a(), returning a boolean.
 */
package c.e.b.b.z;

public interface b_2 {
    boolean a();
}
