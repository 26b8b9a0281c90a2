package com.zenrafen.android.view.comment;
