package y.a;

/**
 * Thrown when an abort handler's hard time limit has passed.
 */
public class c extends RuntimeException
{

    public c(String message)
    {
        super(message);
    }

    /**
     * Uses an empty message; unchecked, so it passes through methods that do not declare it.
     */
    public c()
    {
        this("");
    }
}
