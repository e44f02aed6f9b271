/*
 * Holds a ReticleModel, a precession rotation, ten zone slots, ten level values and five extra
 * slots.
 */
package jp.co.norvirel.ReticleVwGL;

public class ReticleScene extends ReticleBase {
	public int index = 0;

	public ReticleModel.Rotation precession;
	public ReticleModel.ZoneSlot[] slots = new ReticleModel.ZoneSlot[10];
	public ReticleModel.ZoneSlot[] extraSlots = new ReticleModel.ZoneSlot[5];
	public float[] levels = new float[10];
	public ReticleModel model;


	public ReticleScene() {
		// The model is created before the inherited init() runs.
		model = new ReticleModel();
		init();
	}
}
