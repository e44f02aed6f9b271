package jp.co.norvirel.ReticleVwGL;

/*
 * Base of ReticleScene. The scene keeps its own slots and levels; the base holds nothing that
 * init() would have to set up.
 */
public class ReticleBase {

	public void init() {
	}
}
