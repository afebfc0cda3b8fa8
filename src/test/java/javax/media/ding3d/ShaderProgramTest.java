/*
 * Builds a PhongShaderProgram under SceneGraphSandboxRunner and follows its GL program id and its
 * attribute and uniform handles through two calls. deleteObject sets them to -1, and restoreObject
 * must build a new program.
 */
package javax.media.ding3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.fenlatix.SceneGraphSandboxRunner;

@RunWith(SceneGraphSandboxRunner.class)
public class ShaderProgramTest {

    @Test
    public void buildsFromRawShadersAndRebuildsAfterDelete() {
        PhongShaderProgram program = new PhongShaderProgram(RuntimeEnvironment.getApplication());
        int built = program.getmProgram();
        assertTrue(built > 0);
        // GL reports a name it cannot find in the linked program as location -1, so these asserts
        // mean that each of the three names was found.
        assertNotEquals(-1, program.getMaPositionHandle());
        assertNotEquals(-1, program.getMuMVPMatrixHandle());
        assertNotEquals(-1, program.getMVMatrixHandle());

        program.deleteObject();
        assertEquals(-1, program.getmProgram());
        assertEquals(-1, program.getMaPositionHandle());
        assertEquals(-1, program.getMVMatrixHandle());

        program.restoreObject();
        assertTrue(program.getmProgram() > 0);
        // A different id shows that a fresh program was linked, not the deleted one reused.
        assertNotEquals(built, program.getmProgram());
        assertNotEquals(-1, program.getMaPositionHandle());
    }
}
