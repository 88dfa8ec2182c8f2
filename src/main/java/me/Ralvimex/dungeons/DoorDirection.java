package me.Ralvimex.dungeons;

/**
 * The way a room's door faces, out of the room. Two rooms join where a door meets one facing the
 * opposite way.
 */
public enum DoorDirection {
	NORTH(0, -1),
	EAST(1, 0),
	SOUTH(0, 1),
	WEST(-1, 0);

	public final int mX;
	public final int mZ;

	DoorDirection(int x, int z) {
		mX = x;
		mZ = z;
	}

	public DoorDirection getOpposite() {
		return values()[(ordinal() + 2) % 4];
	}
}
