/**
 * One box on the belts. Its column counts from column 26, where every level's feed line starts at
 * row 0; cellRow and cellColumn are the absolute cell it stood on at the start of its last move.
 */
final class Cargo {
	final GameLevel owner;
	final int type;
	boolean active;
	boolean spawnPending;
	int row;
	int column;
	int cellRow;
	/**
	 * Absolute column 26 is relative column 0, where every box enters.
	 */
	int cellColumn = 26;

	Cargo(GameLevel owner, int type) {
		this.owner = owner;
		this.type = type;
	}
}
