/**
 * Maps a grid of cells to screen positions and keeps one integer flag per cell, stored in three
 * parallel arrays indexed by cell number in row-major order. The first constructor allocates and
 * fills the arrays through initCells, while the second adopts arrays from the caller. Both set
 * 16-pixel cells from (8, 8) in 13 columns and 11 rows. indexOf turns a pixel position into a cell
 * number for setFlag and getFlagAt, while the index-based accessors read and clear cells directly.
 */
public final class CellGrid {
    // 各单元的 x、y 坐标与标志，下标为单元序号
    private int[] xs;
    private int[] ys;
    private int[] flags;

    // 尺寸
    private int cellWidth;
    private int cellHeight, originX, originY, columns;
	private int rows;

	
    /**
     * Steps x one cell width per index and wraps to the next row once x reaches columns *
     * cellWidth. For example, index 12 lands at (200, 8) and index 13 at (8, 24), the same
     * numbering indexOf produces.
     */
    private void initCells() {

        int x = 0;
        int y = 0;

        for (int index = 0; index < columns * rows; index++) {
            this.xs[index] = x + originX;
            this.ys[index] = y + originY;
            this.flags[index] = 0; // 生成 单元

            x += cellWidth;
            if (x >= columns * cellWidth) {
                x = 0;
                y += cellHeight;
            }

        }
    }

	/**
	 * The layout is fixed at 13 columns by 11 rows of 16-pixel cells starting at (8, 8), so
	 * 13*11 = 143 slots.
	 */
	public CellGrid(int startX, int startY, int cellWidth, int cellHeight,
			int columns, int rows) {
		this.columns = 13;
		this.rows = 11;
		xs = new int[this.columns * this.rows];
		ys = new int[this.columns * this.rows];
		flags = new int[this.columns * this.rows];
		this.cellWidth = 16;
		this.cellHeight = 16;
		originX= 8;
		originY= 8;
		
		// Runs last because it reads the geometry fields and writes into the arrays allocated
		// above.
		initCells();
	}

    public CellGrid(int[] xs, int[] ys, int[] flags,
					int startX, int startY, int cellWidth, int cellHeight,
					int columns, int rows) {
    	
    	
    	// The arrays are kept by reference and initCells is not run, so the caller supplies their
    	// contents and must size them for cell numbers up to 142.
    	this.xs = xs; // 单元（下标）

    	this.ys = ys; // 单元

        this.flags = flags; // 单元

        this.cellWidth = 16;

        this.cellHeight = 16;

        this.originX = 8; // x 基点

        this.originY = 8;

        this.columns = 13; // 列数，行数

        this.rows = 11;
    }

    /**
     * The getters return the internal arrays themselves, so writes through them change the grid.
     */
    public final int[] getXs() {
        return this.xs;
    }

    public final int[] getYs() {
        return this.ys;
    }

    public final int[] getFlags() {
        return this.flags;
    }

	public final int getFlag(int index) {
		return this.flags[index];
	}

	public final int getX(int index) {
		return this.xs[index];
	}

	public final int getY(int index) {
		return this.ys[index];
	}

	public final void setFlag(int posX, int posY, int flag) {
		this.flags[this.indexOf(posX, posY)] = flag;
	}

	// 第二个参数不使用
	public final void clearFlag(int index, int value) {

        this.flags[index] = 0;
    }

	// 根据 位置 找 单元，return 单元 flag
	public final int getFlagAt(int posX, int posY) {
		return this.flags[this.indexOf(posX, posY)];
	}

    /**
     * Integer division picks the cell. For example, (40, 24) gives row (24 - 8) / 16 = 1 and
     * column (40 - 8) / 16 = 2, so index 1 * 13 + 2 = 15. Positions outside the grid give numbers
     * that wrap into other rows or fall outside the arrays.
     */
    public final int indexOf(int posX, int posY) {
        int row = (posY - this.originY) / this.cellHeight;
        int column = (posX - this.originX) / this.cellWidth;

        return row * this.columns + column;
    }
}
