package pelvatec.utils.api_handler;

/**
 * The value of a successful validation that carries no data, as in Val&lt;Unit&gt;.
 */
public enum Unit {
    INSTANCE
}
