package n2;

/**
 * Stand-in for Play Games' score submission result; the code only waits for it.
 */
public class l_2 {
}
