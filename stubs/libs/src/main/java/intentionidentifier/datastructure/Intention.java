package intentionidentifier.datastructure;

import java.io.Serializable;

/**
 * Stand-in for the intention identifier's result. Only its type travels here, inside a DMResult.
 */
public class Intention implements Serializable {
	private static final long serialVersionUID = 1L;
}
