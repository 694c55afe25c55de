package nlgmodule;

/**
 * Stand-in for the natural language generator. The connectors only create and hand it out.
 */
public class NaturalLanguageGenerator {
}
