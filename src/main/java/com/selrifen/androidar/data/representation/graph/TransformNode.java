package com.selrifen.androidar.data.representation.graph;

import android.util.Log;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.utils.Pair;

import java.util.ArrayList;

/**
 * A scene graph node which encapsulates the data of a transformation operation
 * Can be seen as a wrapper around the data class Transform
 *
 */
public class TransformNode extends Node<Transform>
{
    /**
     * Constructor for the TransformNode
     * Checks if this TransformNode is static or animated, and assigns the appropriate types
     * @param transformObject
     */
    public TransformNode(Transform transformObject)
    {
        // currentMatrix is static, so all transform nodes share one array, allocated by the first
        // constructor.
        if(currentMatrix == null)
            currentMatrix = new float[16];

        // AnimatedTransform or non-static transforms become type 14 (dynamic). Otherwise type 2
        // (static), with the node as its own head until its parent links it into a stack.
        if ((transformObject instanceof AnimatedTransform || !transformObject.isStatic()))
        {
            // Not static
            this.type   = NODE_TRANSFORM_ANIMATED;
        }
        else
        {
            // Static
            this.type   = NODE_TRANSFORM;
            headOfStack = this;
        }


        this.object = transformObject;
    }

    /**
     * Method which sets the stack head appropriately, to get the next MatrixTracking stack head
     * @param node
     */
    private void setChildStackHead(Node<?> node)
    {
        // A head passes itself down; a non-head passes its own head, so every static node in a
        // chain shares one head. Either way the head is flagged so its jump list is rebuilt.
        // Callers only pass type 2 nodes, which keeps the cast valid.
        if (this.isHeadOfStack)
        {
            ((TransformNode)node).setHeadOfStack(this);
            requireUpdate();

            if(headOfStack == null)
                Log.e("Transform node", "Head of stack is NULL! And yet I am the head of stack");
        }
        else if (headOfStack != null)
        {
            // Head of the stack if the child if my head of the stack (and one stack = one static block of transformations)
            ((TransformNode)node).setHeadOfStack(headOfStack);
            headOfStack.requireUpdate();
        }
        else
            Log.e("Transform node", "Head of stack is NULL! And I'm not the head of stack");
    }

    /**
     * protected method to update this node if requested
     */
    protected void requireUpdate()
    {
        this.requireUpdate = true;
    }

    /**
     * Protected method to add this node to a jump list if we are in a jump list
     * @param jumpChild
     */
    protected void addJumpListChild(Pair<Node<?>, float[]> jumpChild)
    {
        // Only heads collect jump entries; calls on other nodes are ignored.
        if(this.isHeadOfStack)
        {
            jumpList.add(jumpChild);
        }
    }

    /**
     *
     * @param child  the scene graph node to be added as a child of this one
     * @return this node
     */
    @Override
    public Node<?> addChild(Node<?> child)
    {
        super.addChild(child);

        // Only static nodes track stacks. A static child joins this stack; any other child makes
        // this node an end of stack.
        if (this.type == NODE_TRANSFORM)
        {
            if (child.type == NODE_TRANSFORM)
            {
                // The child is a transform as well, set head of stack accordingly
                setChildStackHead(child);
            }
            else
            {
                // End of stack, add to the root nodes jump list
                isEndOfStack = true;
            }

            if(headOfStack != null)
                headOfStack.requireUpdate();
        }

        return this;
    }

    /**
     * Method that removes a child node from this node's list of children nodes
     *
     * @param child
     *            The node that has to be removed
     */
    @Override
    public void removeChild(Node<?> child)
    {
        // TODO - update static transform code
        super.removeChild(child);
    }

    /**
     * Method that adds a child node to this node's list of children nodes
     *
     * @param child
     *            The node that has to be added
     */
    @Override
    public void addChildPriority(Node<?> child)
    {
        super.addChildPriority(child);

        // TODO - update static transform code
        if (this.type == NODE_TRANSFORM)
        {
            if (child.type == NODE_TRANSFORM)
            {
                // The child is a transform as well, set head of stack accordingly
                setChildStackHead(child);
            }
            else
            {
                // End of stack, add to the root nodes jump list
                isEndOfStack = true;
            }

            if(headOfStack != null)
                headOfStack.requireUpdate();
        }
    }

    /**
     * Method that sets the parent of this node
     *
     * @param node
     *            the parent of this node
     */
    public void setParent(Node<?> node)
    {
        super.setParent(node);

        // TODO - update static transform code
        if (node != null)
        {
            // A static transform parent makes this node part of its stack; any other parent makes
            // it a head. Its shared head is set by the parent's addChild, not here.
            if(node.type == NODE_TRANSFORM)
            {
                // Parent is a transform, I'm not head
                this.isHeadOfStack = false;
            }
            else
            {
                // Parent is not a transform, I am head
                headOfStack = this;
                this.isHeadOfStack = true;
            }

            // Dynamic transforms are never heads of a stack.
            if (this.type == NODE_TRANSFORM_ANIMATED)
            {
                this.isHeadOfStack = false;
            }
        }
    }

    /**
     * For a static head this replaces the normal traversal. Each jump entry's cached matrix is
     * applied once, and the end node's non-static children are drawn directly, skipping the
     * intermediate static nodes.
     */
    public void traversePreRender(MatrixTrackingCPU m)
    {
        if(this.type == NODE_TRANSFORM && isHeadOfStack)
        {
            if(requireUpdate)
            {
                // Rebuilt from scratch. During the traversal below, each end-of-stack node's
                // prePass appends its pair here, so the list must exist first.
                jumpList    = new ArrayList<Pair<Node<?>, float[]>>();

                // Do the traverse to construct the jumpList chain
                super.traversePreRender(m);

                // The array snapshot is indexed in the loop below, so it must hold the same
                // entries as jumpList.
                jumpListArray = jumpList.toArray();

                requireUpdate = false;
            }

            for(jumpIndex=0; jumpIndex < jumpList.size(); jumpIndex++)
            {
                m.glPushMatrix();
                prePushedMatrix = true;

                Pair<Node<?>, float[]> jumpNode = (Pair<Node<?>, float[]>) jumpListArray[jumpIndex];

                // Applies the whole accumulated static transform of that stack in one
                // multiplication.
                m.glMultMatrixf(jumpNode.second, 0);

                // Only travel up the children, since this node is a static node
                Object[] jumpNodeArray = jumpNode.first.getChildList();

                // The bound comes from getChildren() but indexing uses getChildList(), so both
                // must list the same children.
                for(childIndex =0 ; childIndex < jumpNode.first.getChildren().size(); ++childIndex)
                {
                    Node<?> currentChild = (Node<?>) jumpNodeArray[childIndex];

                    if(currentChild.type != NODE_TRANSFORM)
                    {
                        // If its a transform, then you shouldn't pass this node. Its the boundary
                        // Since you will reach that when you traverse down through nodes.
                        currentChild.traversePreRender(m);
                    }
                }

                // This static node shares the child of this transform node. You dont travel all the way down and hence
                // dont reach the postRender method while passing through this node. You Un-push it here itself
                if(prePushedMatrix)
                {
                    m.glPopMatrix();
                    prePushedMatrix = false;
                }
            }
        }
        else
        {
            // Not a static node, Regular formula
            super.traversePreRender(m);
        }
    }

    protected void setHeadOfStack(TransformNode node)
    {
        headOfStack = node;
    }

    @Override
    public void prePass(MatrixTrackingCPU m)
    {
        super.prePass(m);

        // Reset first so postPass pops only what this prePass pushed.
        prePushedMatrix = false;

        // (use decomposed transformations values)
        if (type == NODE_TRANSFORM_ANIMATED)
        {
            // This is a DYNAMIC transform, push a matrix (popped again in postPass)
            m.glPushMatrix();
            prePushedMatrix = true;

            // Translate, then rotate, then scale: a vertex is scaled first and translated last.
            if (this.getObject().isTranslation())
            {
                Vector3f translation = this.getObject().getTranslation();

                m.glTranslatef(translation.points[0], translation.points[1], translation.points[2]);
            }

            if (this.getObject().isRotation())
            {
                Vector4f rotation = this.getObject().getRotation();

                m.glRotatef(this.getObject().getRotationAngle(), rotation.points[0], rotation.points[1], rotation.points[2]);
            }

            if (this.getObject().isScale())
            {
                Vector3f scale = this.getObject().getScale();

                m.glScalef(scale.points[0], scale.points[1], scale.points[2]);
            }

            if (object.matrix != null)
                m.glMultMatrixf(this.getObject().getMatrix(), 0);
        }
        else if(Node.platform == Node.PLATFORM_DESKTOP)
        {
            // Heads reset the shared currentMatrix; non-heads multiply onto what their parent left
            // there. This relies on parents running prePass before their static children.
            if(isHeadOfStack)
                Matrix.setIdentityM(currentMatrix, 0);

            if (object.translation != null)
                Matrix.translateM(currentMatrix, 0, object.translation.points[0], object.translation.points[1], object.translation.points[2]);

            if (object.rotation != null && (object.rotation.points[0] != 0 || object.rotation.points[1] != 0 || object.rotation.points[2] != 0))
                Matrix.rotateM(currentMatrix, 0, this.getObject().getRotationAngle(), object.rotation.points[0], object.rotation.points[1], object.rotation.points[2]);

            if (object.scale != null)
                Matrix.scaleM(currentMatrix, 0, object.scale.points[0], object.scale.points[1], object.scale.points[2]);

            // The explicit matrix is multiplied into currentMatrix, so it reaches
            // cachedMatrix.
            if (object.matrix != null)
                Matrix.multiplyMM(currentMatrix, 0, currentMatrix.clone(), 0, object.matrix, 0);

            if (isEndOfStack)
            {
                if (cachedMatrix == null)
                    cachedMatrix = new float[16];

                // Copied because currentMatrix is shared and the next stack overwrites it. The
                // array is allocated once, so jumpPair keeps pointing at current values.
                System.arraycopy(currentMatrix, 0, cachedMatrix, 0, 16);

                // One pair per node; every jump list rebuild reuses it.
                if(jumpPair == null)
                    jumpPair = new Pair<Node<?>, float[]>(this, cachedMatrix);

                // Copy the pair into the header of my stack's jump list
                headOfStack.addJumpListChild(jumpPair);
            }
        }
        else // (use decomposed transformations values)
        {
            if (isHeadOfStack)
                android.opengl.Matrix.setIdentityM(currentMatrix, 0);

            if (object.translation != null)
                android.opengl.Matrix.translateM(currentMatrix, 0, object.translation.points[0], object.translation.points[1], object.translation.points[2]);

            // A zero rotation axis is skipped; rotateM normalises the axis, and dividing by a zero
            // length would fill the matrix with NaN.
            if (this.getObject().isRotation()  && (object.rotation.points[0] != 0 || object.rotation.points[1] != 0 || object.rotation.points[2] != 0))
                android.opengl.Matrix.rotateM(currentMatrix, 0, this.getObject().getRotationAngle(), object.rotation.points[0], object.rotation.points[1], object.rotation.points[2]);

            if (object.scale != null)
                android.opengl.Matrix.scaleM(currentMatrix, 0, object.scale.points[0], object.scale.points[1], object.scale.points[2]);
            if (object.matrix != null)
                android.opengl.Matrix.multiplyMM(currentMatrix, 0, currentMatrix.clone(), 0, object.matrix, 0);

            if (isEndOfStack)
            {
                if (cachedMatrix == null)
                    cachedMatrix = new float[16];

                System.arraycopy(currentMatrix, 0, cachedMatrix, 0, 16);

                if(jumpPair == null)
                    jumpPair = new Pair<Node<?>, float[]>(this, cachedMatrix);

                // Copy the pair into the header of my stack's jump list
                headOfStack.addJumpListChild(jumpPair);
            }
        }
    }

    @Override
    public void postPass(MatrixTrackingCPU m)
    {
        super.postPass(m);

        // Pops only the matrix pushed by a dynamic prePass, keeping the stack balanced.
        if(prePushedMatrix)
        {
            m.glPopMatrix();
            prePushedMatrix = false;
        }
    }

    public void setTransform(Transform newTransformObj)
    {
        // Reclassifies the node as the constructor does. Stack links and isHeadOfStack are left as
        // they were.
        if ((newTransformObj instanceof AnimatedTransform || !newTransformObj.isStatic()))
        {
            // Not static
            this.type   = NODE_TRANSFORM_ANIMATED;
        }
        else
        {
            // Static
            this.type   = NODE_TRANSFORM;
            headOfStack = this;
        }


        this.object = newTransformObj;

        return;
    }

    /**
     * Returns the Transform wrapped by this node
     */
    public Transform getTransform()
    {
        return this.getObject();
    }

    /**
     * DEBUG method that returns the String representation of the Transform node
     */
    public String toString()
    {
        return "TransformNode" + this.getID();
    }

    /**
     * overriding the superclass protected method prefixStringDOT to output the DOT style string representation of this object
     */
    protected String prefixStringDOT()
    {
        // The "\\n" in these labels puts a literal backslash-n in the output, which DOT reads as a
        // line break inside the label.
        String disp_value   = "";
        String disp_value_r = "";
        String disp_value_s = "";
        String disp_value_type;

        if(this.getObject().isTranslation())
        {
            disp_value = "\\n tX:" + this.getObject().getTranslation().getX() + "\\n tY:" + this.getObject().getTranslation().getY() + "\\n tZ:" + this.getObject().getTranslation().getZ();
        }
        if(this.getObject().isScale())
        {
            disp_value_s = "\\n sX:" + this.getObject().getScale().getX() + "\\n sY:" + this.getObject().getScale().getY() + "\\n sZ:" + this.getObject().getScale().getZ();
        }
        if(this.getObject().isRotation())
        {
            disp_value_r = "\\n rX:" + this.getObject().getRotation().getX() + "\\n rY:" + this.getObject().getRotation().getY() + "\\n rZ:" + this.getObject().getRotation().getZ() + "\\n";
        }

        if(this.type == NODE_TRANSFORM)
        {
            disp_value_type = "STATIC_TRANSFORM \\n";
        }
        else
        {
            disp_value_type = "DYNAMIC_TRANSFORM \\n";
        }

        return this.toString() + " [shape=box,label = \"" + this.toString() + disp_value + disp_value_r + disp_value_s + disp_value_type + "\"]\n";
    }

    /** overriding the superclass protected method suffixStringDOT to output the DOT style string representation of this object */
    protected String suffixStringDOT()
    {
        String toReturn = super.suffixStringDOT();

        String disp_value = "";

        if(jumpList != null)
        {
            for(Pair<Node<?>, float[]> jumpPair: jumpList)
            {
                // Dotted edges link the head to each end-of-stack node it jumps to.
                disp_value = disp_value.concat("\"" + this.toString() + "\"" +" -> " + "\"" + jumpPair.first.toString() + "\"" + " [style=dotted]" + ";\n");
            }
        }

        return toReturn.concat(disp_value);
    }

    /**
     * method to destroy this tree
     */
    public void destroyTree()
    {
        super.destroyTree();

        return;
    }

    /**
     * Entries collected by the head of a static stack: the end-of-stack nodes
     * paired with their accumulated static matrix.
     */
    private ArrayList<Pair<Node<?>, float[]> >jumpList;

    private Object[] jumpListArray;

    /** This node's entry in its head of stack's jump list, created once */
    private Pair<Node<?>, float[]>jumpPair;

    /** The very first initial node. Used for simple merging of static transform branches */
    private TransformNode headOfStack = null;

    /** Whether this transform node is the head of its static transform stack */
    private boolean isHeadOfStack = true;

    /** Whether this transform node ends a static transform stack (it has a non static child) */
    private boolean isEndOfStack = false;

    /** Is this stack of nodes needing an update from the headOfStack node? */
    private boolean requireUpdate = true;

    /** Copy of the accumulated static matrix at the end of a stack */
    private float[] cachedMatrix;

    /** Shared matrix in which the static transforms of a stack are accumulated */
    protected static float[] currentMatrix;

    /** Did you successfully pre push a matrix, i.e. you now need to pop one */
    private boolean prePushedMatrix = false;

    /** Some cached variables used in the loops, to avoid re-generation */
    private int spareIndex = 0;

    /** Some cached variables used in the loops, to avoid re-generation */
    private int jumpIndex = 0;

    /** Some cached variables used in the loops, to avoid re-generation */
    private int childIndex = 0;
}
