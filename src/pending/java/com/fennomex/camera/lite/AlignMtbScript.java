/*
 * Java wrapper around the RenderScript script align_mtb, loaded from 32-bit and 64-bit bitcode.
 * The setters push each global to the script by slot (input 0, reference 1, tolerance 2, mask size
 * 3, iterations 4) and keep a Java copy, and the output allocation binds to slot 5. invokeInit
 * calls script function 0, while forEachAlign and forEachRefine run kernels 1 and 2 over a U8
 * allocation.
 */
package com.fennomex.camera.lite;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class AlignMtbScript extends ScriptC {
    private Allocation inputAllocation;
    private Allocation referenceAllocation;
    private int tolerance;
    private int maskSize;
    private int iterations;
    private Element allocationElement;
    private Element int32Element;
    private Element u8Element;
    private Allocation outputAllocation;

    public AlignMtbScript(RenderScript renderScript) {
        // The Java copies start at tolerance 1, mask size 0 and iterations 0, but none of these
        // are sent to the script here, so its own initial values apply until a setter runs.
        super(renderScript, "align_mtb", AlignMtbBitCode.getBitCode32(), AlignMtbBitCode.getBitCode64());
        this.allocationElement = Element.ALLOCATION(renderScript);
        this.tolerance = 1;
        this.int32Element = Element.I32(renderScript);
        this.maskSize = 0;
        this.iterations = 0;
        this.u8Element = Element.U8(renderScript);
    }

    /**
     * Each setter is synchronized, so the value sent to the script and the Java copy change
     * together.
     */
    public synchronized void setInputAllocation(Allocation allocation) {
        setVar(0, allocation);
        this.inputAllocation = allocation;
    }

    public synchronized void setReferenceAllocation(Allocation allocation) {
        setVar(1, allocation);
        this.referenceAllocation = allocation;
    }

    public synchronized void setTolerance(int i) {
        setVar(2, i);
        this.tolerance = i;
    }

    public synchronized void setMaskSize(int i) {
        setVar(3, i);
        this.maskSize = i;
    }

    public synchronized void setIterations(int i) {
        setVar(4, i);
        this.iterations = i;
    }

    public void bindOutputAllocation(Allocation allocation) {
        this.outputAllocation = allocation;
        // A null allocation unbinds slot 5 and clears the kept reference.
        if (allocation == null) {
            bindAllocation(null, 5);
        } else {
            bindAllocation(allocation, 5);
        }
    }

    public void forEachAlign(Allocation allocation, Script.LaunchOptions launchOptions) {
        // The element check runs before launching, so a non-U8 allocation throws
        // RSRuntimeException instead of reaching the kernel.
        if (!allocation.getType().getElement().isCompatible(this.u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        // Launches kernel 1 with no output allocation and no user data.
        forEach(1, allocation, null, null, launchOptions);
    }

    public void forEachRefine(Allocation allocation, Script.LaunchOptions launchOptions) {
        if (!allocation.getType().getElement().isCompatible(this.u8Element)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        // Same check and launch as forEachAlign, but on kernel 2.
        forEach(2, allocation, null, null, launchOptions);
    }

    public void invokeInit() {
        invoke(0);
    }
}
