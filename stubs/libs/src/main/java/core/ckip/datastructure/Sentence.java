package core.ckip.datastructure;

import java.io.Serializable;

/**
 * Stand-in for the parser's sentence, the information-extraction result. Only its type travels
 * here, inside a Bundle.
 */
public class Sentence implements Serializable {
	private static final long serialVersionUID = 1L;
}
