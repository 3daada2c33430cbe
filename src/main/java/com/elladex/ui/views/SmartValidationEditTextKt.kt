package com.elladex.ui.views
