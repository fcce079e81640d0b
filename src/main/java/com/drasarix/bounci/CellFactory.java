package com.drasarix.bounci;

import java.util.Random;

// Static utility class for random cell generation
class CellFactory {
    // probabilities for each cell type, the first one means an empty cell
    private static final int[] probabilities = new int[]{350, 300, 150, 200};
    // multiplier separating the cell type from the strength in the int encoding
    static int TypeExp = 1 << 20;

    // helper function to create a random cell of the given size, or null for an empty cell
    static Cell create(Random random, int blockSize, int factor, double blockFactor) {
        // Weights sum to 1000 and rand is 0..999, so every draw lands in a bucket: empty 351 in
        // 1000, block 300, stronger block 150, bomb 199.
        int rand = random.nextInt(1000);
        int p = 0;

        for (int i = 0; i < probabilities.length; i++) {
            p += probabilities[i];
            // only use if it lands in one of the probabilities
            if (rand <= p) {
                if (i == 0) {
                    return null;
                } else {
                    int strength = factor * i;
                    if (i == probabilities.length - 1) {
                        // The last type is the bomb, whose base strength comes from blockFactor
                        // instead of the index, truncated to int.
                        strength = (int) (factor * blockFactor);
                    }
                    // randomly vary strength
                    int range = strength/2;
                    int diff = 0;
                    if (range > 0) {
                        // nextInt needs a positive bound, hence the range check. For strength 10,
                        // range is 5 and diff is -2..2.
                        diff = random.nextInt(range) - range/2;
                    }
                    // The variation is dropped if it would take strength below 1.
                    if (diff + strength >= 1) {
                        strength += diff;
                    }

                    return i < probabilities.length - 1 ? new Block(blockSize, strength) : new Bomb(blockSize, strength);
                }
            }
        }

        return null;
    }

    // helper utility to convert cell to/from int
    static int toInt(Cell cell) {
        int i = 0;
        if (cell instanceof Block) {
            Block block = (Block) cell;
            // Layout is type * 2^20 + strength, so fromInt recovers only strengths 0..2^20-1. A
            // bomb of strength 7 encodes as 2097159, and an empty cell as 0.
            i = TypeExp * 1 + block.getStrength();
        } else if (cell instanceof Bomb) {
            Bomb bomb = (Bomb) cell;
            i = TypeExp * 2 + bomb.getStrength();
        } else if (cell instanceof Collectible) {
            i = TypeExp * 3;
        }

        return i;
    }

    // helper utility to convert cell to/from int
    static Cell fromInt(int value, int blockSize) {
        Cell cell = null;
        // Type 0 or any unknown type gives null, matching the 0 that toInt writes for an empty
        // cell.
        int type = value / TypeExp;
        int strength = value % TypeExp;

        switch (type) {
            case 1: {
                cell = new Block(blockSize, strength);
                break;
            }
            case 2: {
                cell = new Bomb(blockSize, strength);
                break;
            }
            case 3: {
                cell = new Collectible(blockSize);
                break;
            }
        }

        return cell;
    }
}
