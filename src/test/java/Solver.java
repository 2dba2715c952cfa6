/**
 * Wins the stage a MapScreen shows, pressing keys as a player would: it finds a line for the
 * penguins that are not fat, with the king at its far end, moves each penguin that is not in its
 * place once, then walks behind the line and pushes.
 */
final class Solver {
    /**
     * Callers choose how a key reaches the game: through the canvas with waits, or straight into
     * the screen.
     */
    interface Keys {
        void press(int key);
    }

    /**
     * Each entry is a (dx, dy) step: right, left, down, up. Since a cell is y * 7 + x, dy 1 adds
     * 7. KEYS follows the same order.
     */
    private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** The moves (from, to pairs), then the pusher's cell and the direction, or null if none. */
    static int[] plan(byte[] kinds) {
        // Counts plain penguins (1) and kings (3). Fat ones (2) are not counted, so the line has
        // exactly one cell for each penguin that must fall.
        int count = 0;
        for (int i = 0; i < 49; i++) {
            count += kinds[i] == 1 || kinds[i] == 3 ? 1 : 0;
        }
        for (int d = 0; d < 4; d++) {
            for (int start = 0; start < 49; start++) {
                // Every direction and start cell is tried in turn, and the first layout that can
                // be filled becomes the plan.
                int[] line = line(start, DIRECTIONS[d], count);
                int[] moves = line == null ? null : moves(kinds.clone(), line);
                if (moves != null) {
                    int[] plan = new int[moves.length + 2];
                    System.arraycopy(moves, 0, plan, 0, moves.length);
                    // The pusher stands one step before the line's first cell: for a line going
                    // right from 22, that is 22 - 1 = 21.
                    plan[moves.length] = line[0] - DIRECTIONS[d][0] - 7 * DIRECTIONS[d][1];
                    plan[moves.length + 1] = d;
                    return plan;
                }
            }
        }
        return null;
    }

    /** The cells of a line with its pusher's cell on the field, or null. */
    private static int[] line(int start, int[] d, int count) {
        int[] cells = new int[count];
        // i starts at -1 so the pusher's cell must lie on the field too. Start 21 going right
        // fails, because the pusher would be at x = -1. Start 22 gives pusher 21 and cells 22, 23,
        // 24 for a count of 3.
        for (int i = -1; i < count; i++) {
            int x = start % 7 + i * d[0];
            int y = start / 7 + i * d[1];
            if (x < 0 || x > 6 || y < 0 || y > 6) {
                return null;
            }
            if (i >= 0) {
                cells[i] = y * 7 + x;
            }
        }
        return cells;
    }

    /**
     * Works on a copy of kinds and moves penguins in passes until a pass makes no move. A fat
     * penguin on the line rejects it.
     */
    private static int[] moves(byte[] kinds, int[] line) {
        boolean king = false;
        boolean[] onLine = new boolean[49];
        for (int i = 0; i < line.length; i++) {
            if (kinds[line[i]] == 2) {
                return null;
            }
            onLine[line[i]] = true;
        }
        for (int i = 0; i < 49; i++) {
            king |= kinds[i] == 3;
        }
        int end = line[line.length - 1];
        // Room for a from and a to for every one of the 49 cells.
        int[] moves = new int[98];
        int made = 0;
        boolean progress = true;
        while (progress) {
            progress = false;
            for (int from = 0; from < 49; from++) {
                // A king is in place only on the last cell. Any other penguin is in place on any
                // line cell, except the last one when there is a king.
                boolean placed = onLine[from] && (kinds[from] == 3 ? from == end : !(king && from == end));
                // movedTo skips a penguin that has already been put down, so each penguin is moved
                // at most once, as the game allows.
                if ((kinds[from] != 1 && kinds[from] != 3) || placed || movedTo(moves, made, from)) {
                    continue;
                }
                int to = -1;
                for (int i = 0; i < line.length && to == -1; i++) {
                    // The first empty line cell that suits the penguin is its target; a king only
                    // suits the end.
                    boolean fits = kinds[from] == 3 ? line[i] == end : !(king && line[i] == end);
                    if (fits && kinds[line[i]] == 0) {
                        to = line[i];
                    }
                }
                if (to != -1) {
                    kinds[to] = kinds[from];
                    kinds[from] = 0;
                    moves[made++] = from;
                    moves[made++] = to;
                    progress = true;
                }
            }
        }
        for (int i = 0; i < line.length; i++) {
            // The plan holds only if every line cell is filled and any king ends up on the last
            // cell.
            if (kinds[line[i]] == 0 || (king && kinds[end] != 3)) {
                return null;
            }
        }
        int[] result = new int[made];
        System.arraycopy(moves, 0, result, 0, made);
        return result;
    }

    private static boolean movedTo(int[] moves, int made, int cell) {
        for (int i = 1; i < made; i += 2) {
            if (moves[i] == cell) {
                return true;
            }
        }
        return false;
    }

    /** Plays the plan on the screen; the chain is then falling. */
    static void play(MapScreen screen, Keys keys) {
        int[] plan = plan((byte[]) Phone.get(screen, "kinds"));
        if (plan == null) {
            throw new AssertionError("no way to win this stage");
        }
        // For each move: walk to the penguin, 5 picks it up, walk to the target, 5 puts it down.
        for (int i = 0; i < plan.length - 2; i += 2) {
            walk(screen, keys, plan[i]);
            keys.press('5');
            walk(screen, keys, plan[i + 1]);
            keys.press('5');
        }
        walk(screen, keys, plan[plan.length - 2]);
        face(screen, keys, plan[plan.length - 1]);
        keys.press(Phone.RIGHT_SOFT);
    }

    private static final char[] KEYS = {'6', '4', '8', '2'};

    static void walk(MapScreen screen, Keys keys, int cell) {
        while (Phone.number(screen, "cursor") != cell) {
            int at = Phone.number(screen, "cursor");
            // Closes the column gap first, then the row gap. From 8 to 22 the columns match and 8
            // / 7 < 22 / 7, so d is 2, down.
            int d = at % 7 < cell % 7 ? 0 : at % 7 > cell % 7 ? 1 : at / 7 < cell / 7 ? 2 : 3;
            // The loop rereads cursor after every press, so it ends whether a press turns Inuk or
            // steps him.
            face(screen, keys, d);
            keys.press(KEYS[d]);
        }
    }

    static void face(MapScreen screen, Keys keys, int d) {
        // A key is pressed only when Inuk faces another way, so facing the right way already costs
        // no press.
        if (Phone.number(screen, "facingX") != DIRECTIONS[d][0] || Phone.number(screen, "facingY") != DIRECTIONS[d][1]) {
            keys.press(KEYS[d]);
        }
    }
}
