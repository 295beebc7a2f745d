/*
 * Checks SVD and Pcacov against results that can be worked out by hand.
 */
package cn.org.ralrivel.linalg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinalgTest {
    @Test
    public void svdReconstructsItsMatrix() {
        double[][] x = { { 1, 2, 3, 4 }, { 5, 6, 7, 8 }, { 2, 0, 1, 9 } };
        SVD svd = new SVD(x, 3, 4);
        double[][] u = svd.getLeftVector(), v = svd.getRightVector();
        double[] s = svd.getSingular();
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++) {
                double r = 0;
                // Rebuilds x = U·diag(s)·Vᵀ over the three singular values of a 3 × 4 matrix; v is
                // indexed [j][k], so its columns are the right vectors.
                for (int k = 0; k < 3; k++) r += u[i][k] * s[k] * v[j][k];
                assertEquals(x[i][j], r, 1e-9);
            }
    }

    @Test
    public void pcacovOfAKnownCovariance() {
        Pcacov pca = new Pcacov(new Matrix(new double[][] { { 2, 1 }, { 1, 2 } }, 2, 2));
        // [[2,1],[1,2]] has eigenvalues 3 and 1, on the vectors (1,1) and (1,-1).
        assertArrayEquals(new double[] { 3, 1 }, pca.getLatent(), 1e-12);
        // Explained is each eigenvalue's share in percent: 3/4 = 75 and 1/4 = 25.
        assertArrayEquals(new double[] { 75, 25 }, pca.getExplained(), 1e-9);
        assertEquals(1 / Math.sqrt(2), Math.abs(pca.getPC()[0][0]), 1e-12);
        assertEquals(pca.getPC()[0][0], pca.getPC()[1][0], 1e-12);
    }
}
