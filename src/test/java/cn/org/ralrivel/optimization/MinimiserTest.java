/*
 * Runs three minimisers on one quadratic bowl: a simplex search over plain coordinates, and two
 * evolutionary searches that see the bowl through adapters mapping their encodings into -5..5 per
 * coordinate.
 */
package cn.org.ralrivel.optimization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.After;
import org.junit.Test;

public class MinimiserTest {
    // minimum 3 at (1,-2)
    private static final RealValueFunction BOWL = new RealValueFunction() {
        public double funk(double[] x) {
            return (x[0] - 1) * (x[0] - 1) + (x[1] + 2) * (x[1] + 2) + 3;
        }
    };

    @After
    public void dropGeneticLog() {
        // Runs after every test and removes d:\r.txt; where that path does not exist, delete just
        // returns false.
        new File("d:\\r.txt").delete();
    }

    @Test
    public void simplexFindsTheMinimumInPlace() {
        double[][] p = { { 0, 0 }, { 4, 0 }, { 0, 4 } };
        SimplexMin s = new SimplexMin(p, 2, 1e-12);
        s.setFunk(BOWL);
        s.SearchMin();
        // The answer is read from p itself: after SearchMin, row 0 holds the best vertex, and the
        // residual is the bowl's minimum value, 3.
        assertArrayEquals(new double[] { 1, -2 }, p[0], 1e-4);
        assertEquals(3, s.getResidual(), 1e-8);
    }

    @Test
    public void aeaFindsTheMinimum() {
        DoubleEncodeToDoubleFunction df = new DoubleEncodeToDoubleFunction();
        df.setParaMin(new double[] { -5, -5 });
        df.setParaMax(new double[] { 5, 5 });
        df.setFunk(BOWL);
        AEAMin gm = new AEAMin();
        gm.setPopulationSize(20);
        gm.setMutationP(0.25);
        gm.setSelectP(0.8);
        gm.setInversionP(0.1);
        gm.setFunk(df);
        gm.setIterateMax(600);
        gm.setEps(0.00005);
        gm.SearchMin();
        assertArrayEquals(new double[] { 1, -2 }, gm.getResult(), 0.05);
    }

    @Test
    public void geneticFindsTheMinimumOnItsGrid() {
        BinaryToDoubleFunction bf = new BinaryToDoubleFunction();
        bf.setParaMin(new double[] { -5, -5 });
        // Six bits give steps k from 0 to 63 of 0.15625 from -5; k of 38 and 19 give 0.9375 and
        // -2.03125, where the bowl is 3 + 0.0625² + 0.03125² ≈ 3.00488, under the 3.005 stop
        // level.
        bf.setParaStep(new double[] { 10 / 64.0, 10 / 64.0 });
        bf.setBitsLength(new int[] { 6, 6 });
        bf.setFunk(BOWL);
        GeneticMin gm = new GeneticMin();
        gm.setAddNewGeneSize(10);
        gm.setUpdateP(0.0);
        gm.setCrossP(0.8);
        gm.setSelectP(0.99);
        gm.setAvgError(3.005); // stops at the grid point nearest (1,-2)
        gm.setFunk(bf);
        gm.setPopulationSize(30);
        gm.setIterateMax(300);
        gm.SearchMin();
        assertArrayEquals(new double[] { 0.9375, -2.03125 }, gm.getResult(), 1e-9);
    }
}
