package i2;

/**
 * Stand-in for Play Games' events client; the code only holds it.
 */
public class e_2 {
    e_2() {
    }
}
