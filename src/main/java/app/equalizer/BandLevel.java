/*
 * Holds one equalizer band row: its label, band index and levels. The controller stores the level
 * span in maxLevel, not the top level.
 */
package app.equalizer;

public class BandLevel {
	public String name;
	public short index;
	public Short maxLevel;
	public Short minLevel;
	public Short level;
	
	public BandLevel(){}
	
	public BandLevel(String name, short index, Short maxLevel, Short level, Short minLevel) {
		this.name = name;
		this.index = index;
		this.maxLevel = maxLevel;
		this.level = level;
		this.minLevel = minLevel;
	}
}
