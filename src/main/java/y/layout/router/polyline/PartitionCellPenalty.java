/*
 * Penalises path steps that move back against the direction between an edge's two end cells in a
 * partition grid. A penalty applies only when ArrangementData exists for the graph and the grid
 * weight is positive. In that case each candidate box receives the same value.
 */
package y.layout.router.polyline;

import java.util.Arrays;

import graph.layout.ordering.ArrangementData;

class PartitionCellPenalty extends PenaltyCalculator {
    private int penaltyWeight;
    private boolean active;
    private ArrangementData gridLayer;

    protected void reset() {
        super.reset();
        this.gridLayer = null;
    }

    protected void setContext(RoutingContext2 context) {
        super.setContext(context);
        this.gridLayer = ArrangementData.of(context.getEdgeInfo());
    }

    protected void initialize(RoutingContext routingContext) {
        super.initialize(routingContext);
        this.penaltyWeight = getLayoutInfo().getSettings().getPenalties().getGridWeight();
        this.active = this.gridLayer != null && this.penaltyWeight > 0;
    }

    double[] edgePenalties(SearchNode searchNode, GridCell gridCell, Box2[] boxes, EdgeRoutingInfo[] routingInfos, double[] costs) {
        double penalty = 0.0d;
        // Steps from search nodes without path labels are never penalised.
        if (this.active && searchNode.getPathLabels() != null && isReenteringCell(searchNode, gridCell)) {
            penalty = this.penaltyWeight;
        }
        logPenalty("punish reentering partition grid cells", penalty, false);
        double[] penalties = new double[boxes.length];
        if (penalty > 0.0d) {
            Arrays.fill(penalties, penalty);
        }
        return penalties;
    }

    private boolean isReenteringCell(SearchNode searchNode, GridCell gridCell) {
        // The direction comes from cell 0 and other cell 0 of the layout info; a cell without a
        // COLUMN or ROW entry reads as -1.
        GridCell cell = getLayoutInfo().getCell(0);
        int column = getColumn(cell);
        int row = getRow(cell);
        GridCell otherCell = getLayoutInfo().getOtherCell(0);
        int otherColumn = getColumn(otherCell);
        int otherRow = getRow(otherCell);
        GridCell fromCell = searchNode.getCell();
        // Example: with the start in column 1 and the other end in column 3, a step from column 2
        // to column 1 moves left and is penalised. When both ends share a column, say 2, a step
        // from column 3 to column 2 also counts. Rows follow the same rules.
        return (column < otherColumn && getColumn(gridCell) < getColumn(fromCell)) || ((column > otherColumn && getColumn(gridCell) > getColumn(fromCell)) || ((column == otherColumn && getColumn(fromCell) > otherColumn && getColumn(fromCell) > getColumn(gridCell)) || ((column == otherColumn && getColumn(fromCell) < otherColumn && getColumn(fromCell) < getColumn(gridCell)) || ((row < otherRow && getRow(gridCell) < getRow(fromCell)) || ((row > otherRow && getRow(gridCell) > getRow(fromCell)) || ((row == otherRow && getRow(fromCell) > otherRow && getRow(fromCell) > getRow(gridCell)) || (row == otherRow && getRow(fromCell) < otherRow && getRow(fromCell) < getRow(gridCell))))))));
    }

    private int getColumn(GridCell gridCell) {
        Integer num = (Integer) gridCell.get(DataKeys.COLUMN);
        return num != null ? num.intValue() : -1;
    }

    private int getRow(GridCell gridCell) {
        Integer num = (Integer) gridCell.get(DataKeys.ROW);
        return num != null ? num.intValue() : -1;
    }
}
