/*
 * Adds nothing to b_2; implementers supply only its a().
 */
package c.e.b.b.z;

public interface a extends b_2 {
}
