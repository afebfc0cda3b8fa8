package javax.media.ding3d;

/**
 * BranchGroup节点是Ding3d视觉对象图的基本构建块。
 * BranchGroup是虚拟世界视觉对象分支图的根。
 */

public class BranchGroup extends Group {

    /**
     * 准备GLES20的Buffer
     * @throws InterruptedException
     */
    @Override
    public void prepareGLES20Buffers() throws InterruptedException {
        super.prepareGLES20Buffers();
    }

    /**
     * 删除GLES20的Buffer
     * @throws InterruptedException
     */
    @Override
    public void deleteGLES20Buffers() throws InterruptedException {
        super.deleteGLES20Buffers();
    }

    /**
     * 删除自己对象，以及里面的子节点
     */
    @Override
    public void deleteObject() {
        super.deleteObject();
    }

    /**
     * 如果此BranchGroup节点的父对象是Group，则将其从父对象中分离出来。
     */
    public void detach() {
        // Public entry point; it behaves exactly like do_detach.
        do_detach();
    }

    /**
     * 如果此BranchGroup节点的父对象是Group，则将其从父对象中分离出来。
     */
    void do_detach() {
        // Only a node with a parent is detached. The parent is cast to Group, so any other parent
        // type throws ClassCastException.
        if (this.parent != null) {
            Group pg = (Group) this.parent;
            // group's removeChild is not public, but OK for
            // inside access.
            pg.doRemoveChild(pg.children.indexOf(this));
        }
    }

}
