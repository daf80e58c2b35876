package com.project.gtctracker.event;

import com.project.gtctracker.model.Fence;

/**
 * A safe zone picked in the list: a non-null isActive switches it on or off, null opens it for
 * editing.
 */
public class SendFence {

    public Fence fence;
    public Integer isActive;

    public SendFence(Fence fence, Integer isActive) {
        this.fence = fence;
        this.isActive = isActive;
    }
}
