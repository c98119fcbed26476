/*
 * One named equalizer preset: per-band levels plus bass and virtualizer strengths. The constructor
 * keeps the band list by reference and takes bass before virtualizer.
 */
package app.equalizer;

import java.util.List;

public class EqualizerPreset {

	public String name;
	public List<Short> bands;
	public Short virtualizerStrength;
	public Short bassStrength;
	
	public EqualizerPreset(){}


	public EqualizerPreset(String name, List<Short> bands, short bassStrength, short virtualizerStrength) {
		this.name = name;
		this.bands = bands;
		this.virtualizerStrength = virtualizerStrength;
		this.bassStrength = bassStrength;
	}

}
